// Part of the stand-in server, not a real Paper server: it loads the plug-in jars in plugins/
// as a server does, offers Vault with an in-memory economy (unless started with --no-vault),
// ticks 20 times a second and reads lines at its console. Run it in the server's folder:
//   java -jar paper-vault-standin-1.20-server.jar [--no-vault]
// Console lines: join, quit, op, as, tab, place, break, kill, fish, click, look, give, balance,
// wait and stop; any other line is a command typed at the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Serves at once as Server, PluginManager, ServicesManager and ItemFactory, driven from one main
 * thread. Players are made on first mention and kept by lower-case name. Events go by reflection
 * to handler methods that are kept in priority order.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, ItemFactory {
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Thread mainThread = Thread.currentThread();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Everyone who joined, by lower-case name. */
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print(message); }

        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public boolean hasPermission(String name) { return true; }
    };
    private volatile int currentTick;
    private boolean stopped;
    /** The length of a tick; a test may shorten it to run many ticks fast. */
    public long tickMillis = 50;

    private record RegisteredHandler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled) {}

    private record StandInBlock(Material getType, Location getLocation, BlockData getBlockData) implements Block {}

    private record Age(int getAge, int getMaximumAge) implements Ageable {}

    private record StandInEntity(EntityType getType, World getWorld, Player getKiller) implements LivingEntity {
        @Override
        public Location getLocation() { return new Location(getWorld, 0, 64, 0); }
    }

    /** Loads and enables the plug-ins that the class loaders hold, each with its plugin.yml, data folder folder/plugins/<name>. */
    public StandInServer(File folder, boolean vault, PrintStream out, List<ClassLoader> pluginLoaders) {
        this.out = out;
        Bukkit.setServer(this);
        logger.setUseParentHandlers(false);
        Handler consoleHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                print("[" + record.getLevel() + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        };
        consoleHandler.setLevel(Level.INFO);
        logger.addHandler(consoleHandler);
        if (vault) {
            Plugin vaultPlugin = new Plugin() {
                @Override
                public String getName() { return "Vault"; }

                @Override
                public PluginDescriptionFile getDescription() { return null; }

                @Override
                public Server getServer() { return StandInServer.this; }

                @Override
                public Logger getLogger() { return logger; }

                @Override
                public boolean isEnabled() { return true; }

                @Override
                public void onEnable() {}

                @Override
                public void onDisable() {}
            };
            plugins.add(vaultPlugin);
            register(Economy.class, new StandInEconomy(), vaultPlugin, ServicePriority.Normal);
        }
        for (ClassLoader pluginLoader : pluginLoaders) {
            try {
                Plugin plugin = loader.loadPlugin(pluginLoader, new File(folder, "plugins"));
                plugins.add(plugin);
                for (Command command : PluginCommandYamlParser.parse(plugin)) {
                    commands.put(command.getName().toLowerCase(Locale.ROOT), (PluginCommand) command);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load a plug-in", e);
            }
        }
        // Vault's plug-in is no JavaPlugin, so enablePlugin skips it; the loaded plug-ins enable
        // in the order they loaded.
        plugins.forEach(this::enablePlugin);
        logger.info("Done: the console reads lines now.");
    }

    public static void main(String[] args) throws Exception {
        File folder = new File("").getAbsoluteFile();
        List<ClassLoader> jars = new ArrayList<>();
        File[] files = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (files != null) {
            // Plug-ins load and enable in jar file-name order, with no ordering by dependencies
            // declared in plugin.yml.
            Arrays.sort(files);
            for (File file : files) {
                jars.add(new URLClassLoader(new URL[] {file.toURI().toURL()}, StandInServer.class.getClassLoader()));
            }
        }
        StandInServer server = new StandInServer(folder, !Arrays.asList(args).contains("--no-vault"), System.out, jars);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (!server.stopped) {
            // A tick runs only when the poll times out, so a stream of lines holds ticks back; the
            // wait line forces a given number of ticks.
            String line = lines.poll(server.tickMillis, TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
            } else {
                server.execute(line);
            }
        }
    }

    public void tick() {
        scheduler.tick(++currentTick);
    }

    void print(String text) {
        out.println(ChatColor.stripColor(text));
    }

    /** Runs one console line on this thread, the main thread. */
    public void execute(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 ? words[2] : "world");
                case "quit" -> {
                    StandInPlayer player = online(words[1]);
                    PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
                    callEvent(event);
                    player.online = false;
                    player.view = null;
                    logger.info(event.getQuitMessage());
                }
                case "op" -> player(words[1]).op = true;
                // The split limit of three keeps the command whole: "as p1 help me 2" dispatches
                // "help me 2" for p1.
                case "as" -> dispatch(online(words[1]), line.trim().split(" +", 3)[2]);
                // stripLeading keeps trailing spaces, so a line ending in a space reaches tab with
                // an empty last word.
                case "tab" -> tab(words[1].equals("console") ? console : online(words[1]), line.stripLeading().split(" +", 3)[2]);
                case "place", "break" -> {
                    StandInPlayer player = online(words[1]);
                    // An optional seventh word of the form age/max, such as 7/7, makes the block
                    // data Ageable.
                    String[] age = words.length > 6 ? words[6].split("/") : null;
                    Block block = new StandInBlock(Material.valueOf(words[2].toUpperCase(Locale.ROOT)),
                            new Location(player.getWorld(), Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5])),
                            age == null ? new BlockData() {} : new Age(Integer.parseInt(age[0]), Integer.parseInt(age[1])));
                    callEvent(words[0].equals("place") ? new BlockPlaceEvent(block, player) : new BlockBreakEvent(block, player));
                }
                case "kill" -> {
                    Player killer = words[1].equals("-") ? null : online(words[1]);
                    World world = killer == null ? world("world") : killer.getWorld();
                    callEvent(new EntityDeathEvent(new StandInEntity(EntityType.valueOf(words[2].toUpperCase(Locale.ROOT)), world, killer)));
                }
                case "fish" -> {
                    StandInPlayer player = online(words[1]);
                    PlayerFishEvent.State state = PlayerFishEvent.State.valueOf(words[2].toUpperCase(Locale.ROOT));
                    Entity caught = state.name().startsWith("CAUGHT_") ? new StandInEntity(EntityType.DROPPED_ITEM, player.getWorld(), null) : null;
                    callEvent(new PlayerFishEvent(player, caught, state));
                }
                case "click" -> {
                    StandInPlayer player = online(words[1]);
                    ClickType click = words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                    if (player.view == null) throw new IllegalStateException(player.getName() + " has no inventory open");
                    callEvent(new InventoryClickEvent(player.view, Integer.parseInt(words[2]), click));
                }
                case "look" -> look(online(words[1]));
                case "give" -> {
                    economy().depositPlayer(player(words[1]), Double.parseDouble(words[2]));
                    printBalance(words[1]);
                }
                case "balance" -> printBalance(words[1]);
                case "wait" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        Thread.sleep(tickMillis);
                        tick();
                    }
                }
                case "stop" -> stop();
                default -> dispatch(console, line.trim());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            print("Error in '" + line + "': " + e);
        }
    }

    private void join(String name, String worldName) {
        StandInPlayer player = player(name);
        player.world = world(worldName);
        player.online = true;
        player.played = true;
        PlayerJoinEvent event = new PlayerJoinEvent(player, player.getName() + " joined the game in " + worldName);
        callEvent(event);
        logger.info(event.getJoinMessage());
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName(), e);
        }
    }

    /** Prints the completions of the last word; a line that ends in a space completes an empty word. */
    private void tab(CommandSender sender, String commandLine) {
        // A limit of -1 keeps trailing empty strings: "pay " splits into "pay" and an empty word.
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        List<String> completions = command == null || words.length < 2 ? null : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[tab] " + (completions == null ? "" : String.join(", ", completions)));
    }

    private void look(StandInPlayer player) {
        if (player.view == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        Inventory inventory = player.view.getTopInventory();
        print("[" + player.getName() + "] looks at '" + player.view.getTitle() + "'");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            StringBuilder text = new StringBuilder("  " + slot + " " + item.getType());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.getDisplayName() != null) text.append(" ").append(meta.getDisplayName());
            if (meta != null && meta.hasLore()) meta.getLore().forEach(loreLine -> text.append(" | ").append(loreLine));
            print(text.toString());
        }
    }

    private Economy economy() {
        RegisteredServiceProvider<Economy> registration = getRegistration(Economy.class);
        if (registration == null) throw new IllegalStateException("no economy: the server runs without Vault");
        return registration.getProvider();
    }

    private void printBalance(String name) {
        print("[economy] " + name + ": " + economy().format(economy().getBalance(player(name))));
    }

    private void stop() throws InterruptedException {
        logger.info("Stopping the server");
        List<Plugin> enabled = new ArrayList<>(plugins);
        Collections.reverse(enabled);
        enabled.forEach(this::disablePlugin);
        scheduler.shutdown();
        stopped = true;
    }

    private StandInPlayer player(String name) {
        // The key is lower case, but the player keeps the spelling of the first name used.
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name));
    }

    private StandInPlayer online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return (StandInPlayer) player;
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, key -> () -> key);
    }

    // Server

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public ServicesManager getServicesManager() { return this; }

    @Override
    public ItemFactory getItemFactory() { return this; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        // An unknown name gives a new player on each call that is not stored, so it has never
        // played before.
        return player != null ? player : new StandInPlayer(this, name);
    }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        // The message goes once to the console and reaches no player, unlike Bukkit, which sends
        // it to the players. The count returned is every online player.
        return getOnlinePlayers().size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    @Override
    public int getCurrentTick() { return currentTick; }

    // PluginManager

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    /** Calls the handlers from LOWEST to MONITOR; one that ignores cancelled events does not see them. */
    @Override
    public void callEvent(Event event) {
        for (RegisteredHandler handler : handlers) {
            if (!handler.type().isInstance(event)) continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                // invoke wraps a handler's exception in an InvocationTargetException, so that
                // exception's cause is what gets logged.
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause() == null ? e : e.getCause());
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public handlers, while Bukkit also registers the listener class's
        // own non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            RegisteredHandler handler = new RegisteredHandler(plugin, listener, method, method.getParameterTypes()[0], annotation.priority(), annotation.ignoreCancelled());
            // The new handler goes after every handler of equal or lower priority, so handlers of
            // one priority run in registration order.
            int index = 0;
            while (index < handlers.size() && handlers.get(index).priority().compareTo(handler.priority()) <= 0) index++;
            handlers.add(index, handler);
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin) loader.enablePlugin(plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin) loader.disablePlugin(plugin);
        handlers.removeIf(handler -> handler.plugin() == plugin);
        scheduler.cancelTasks(plugin);
    }

    // ServicesManager

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // A service keeps one provider, and a later registration replaces it whatever its
        // priority, unlike Bukkit, which keeps every provider sorted by priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    // ItemFactory

    @Override
    public ItemMeta getItemMeta(Material material) {
        return material == Material.AIR ? null : new StandInItemMeta();
    }
}
