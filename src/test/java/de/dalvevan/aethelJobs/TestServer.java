package de.dalvevan.aethelJobs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

/**
 * Drives the stand-in server in-process with console lines, loading the plug-in from the test
 * class path as the server loads it from its jar.
 */
final class TestServer {

    private final Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    TestServer(Path folder) {
        this.folder = folder;
    }

    static UUID uuid(String player) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
    }

    /** How often part occurs in text. */
    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    Path dataFolder() {
        return folder.resolve("plugins/AethelJobs");
    }

    /** Sets a value in the plug-in's config.yml, writing the bundled one first when there is none. */
    TestServer config(String path, Object value) throws IOException {
        File file = dataFolder().resolve("config.yml").toFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, file.toPath());
            }
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set(path, value);
        yaml.save(file);
        return this;
    }

    /** Starts the server; ticks last 10 ms here. */
    TestServer start(boolean vault) {
        server = new StandInServer(folder.toFile(), vault, new PrintStream(output, true, StandardCharsets.UTF_8), List.of(getClass().getClassLoader()));
        server.tickMillis = 10;
        return this;
    }

    TestServer start() {
        return start(true);
    }

    /** Runs the next ticks without waiting. */
    void fastTicks() {
        server.tickMillis = 0;
    }

    /** Runs the console lines and returns everything printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.execute(line);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }
}
