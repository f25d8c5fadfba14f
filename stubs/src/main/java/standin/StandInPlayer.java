// Part of the stand-in server, not a real Paper server: a player, online or not, with an offline-mode UUID
// derived from the name. What the player receives is printed at the console.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * The server sets the package fields on join and quit, and the UUID comes from the name, so one
 * name always gives the same UUID. hasPermission answers by op alone, unlike Bukkit, where a
 * non-op still gets permissions that default to true. getLocation is fixed at 0, 64, 0 in the
 * player's world.
 */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    boolean online;
    boolean played;
    boolean op;
    World world;
    InventoryView view;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public boolean hasPlayedBefore() { return played; }

    @Override
    public Player getPlayer() { return online ? this : null; }

    @Override
    public EntityType getType() { return EntityType.PLAYER; }

    @Override
    public World getWorld() { return world; }

    @Override
    public Location getLocation() { return new Location(world, 0, 64, 0); }

    @Override
    public Player getKiller() { return null; }

    /** An op has every permission, any other player none. */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound + " " + volume + " " + pitch);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String text = BaseComponent.toPlainText(components);
                if (position == ChatMessageType.ACTION_BAR) {
                    server.print("[" + name + " action bar] " + text);
                } else {
                    StandInPlayer.this.sendMessage(text);
                }
            }
        };
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        StandInInventory opened = (StandInInventory) inventory;
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() { return opened; }

            @Override
            public HumanEntity getPlayer() { return StandInPlayer.this; }

            @Override
            public String getTitle() { return opened.title; }
        };
        server.print("[" + name + "] opens '" + opened.title + "' (" + opened.getSize() + " slots)");
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            view = null;
            server.print("[" + name + "] closes the inventory");
        }
    }
}
