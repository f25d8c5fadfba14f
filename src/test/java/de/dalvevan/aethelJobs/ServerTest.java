package de.dalvevan.aethelJobs;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Gives each test a stand-in server in a folder of its own, stopped after the test. */
abstract class ServerTest {

    @TempDir
    Path folder;
    TestServer server;

    @BeforeEach
    void setUp() {
        server = new TestServer(folder);
    }

    @AfterEach
    void tearDown() {
        server.run("stop");
    }
}
