/*
 * Builds and runs a chest menu that shows each job's level and XP progress and, when boosters are
 * enabled, a row of items that buy a global XP booster. openGUI frames the inventory, fills row 1
 * with job items, row 2 with booster items and slot 17 with a summary of active boosters, then
 * opens it for the player. The instance itself is both the inventory holder and the click
 * listener. onInventoryClick recognises its own menus by that holder and cancels their clicks. It
 * reads the job from a hidden lore tag on booster items and rebuilds the menu one tick after a
 * successful purchase.
 */
package de.dalvevan.aethelJobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class JobsGUI implements Listener, InventoryHolder {

    private final AethelJobs plugin;
    private final PlayerDataManager dataManager;
    private final ConfigManager configManager;
    private final BoosterManager boosterManager; 

    /**
     * placeBoosterItems writes this prefix into a lore line and onInventoryClick searches for it,
     * so both sides rely on this one constant to identify booster items.
     */
    private static final String BOOSTER_ITEM_TAG = "AethelJobBooster";
    /**
     * Slot 17 is row 1, column 8, on the right border. The frame loop first puts an outer pane
     * there, and placeActiveBoosterInfoItem then replaces it.
     */
    private static final int ACTIVE_BOOSTER_INFO_SLOT = 17; // Platz für Infos über aktive Booster

    /**
     * These template items are built once and cloned for every slot they fill, so each slot gets
     * its own stack.
     */
    private final ItemStack FRAME_OUTER;
    private final ItemStack FRAME_INNER;
    private final ItemStack FRAME_CORNER;

    public JobsGUI(AethelJobs plugin) {
        this.plugin = plugin;
        this.dataManager = plugin.getPlayerDataManager();
        this.configManager = plugin.getConfigManager();
        this.boosterManager = plugin.getBoosterManager();
        // Each new JobsGUI registers another listener, but the holder check in onInventoryClick
        // limits each listener to the menus its own instance created.
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Rahmen-Items
        this.FRAME_OUTER = createStyledItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        this.FRAME_INNER = createStyledItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        this.FRAME_CORNER = createStyledItem(Material.AMETHYST_SHARD, ChatColor.DARK_PURPLE + "❖");
    }

    /**
     * Translates '&' color codes in the name and in every lore line, and hides attribute and
     * enchantment tooltips. A null lore leaves the lore unset.
     */
    private ItemStack createStyledItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            if (lore != null) {
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(ChatColor.translateAlternateColorCodes('&', line));
                }
                meta.setLore(coloredLore);
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createStyledItem(Material material, String name) {
        return createStyledItem(material, name, null);
    }

    public void openGUI(Player player) {
        PlayerProfile profile = dataManager.getPlayerProfile(player.getUniqueId());
        // Without a loaded profile no job data can be shown, so the player is told to retry and no
        // menu opens.
        if (profile == null) {
            player.sendMessage(ChatColor.RED + "Deine Job-Daten werden noch geladen. Bitte versuche es später erneut.");
            return;
        }

        JobType[] jobTypes = JobType.values();
        int jobCount = jobTypes.length;
        // Four rows hold the border, the job row and the booster row. More than seven jobs raises
        // the size to five rows (45 slots), but at most seven job items are still placed.
        int rows = 4;
        int maxContentItemsPerRow = 7;

        if (jobCount > maxContentItemsPerRow) {
            rows = 5;
        }
        int size = rows * 9;

        String currentGuiTitle = configManager.getPluginGuiTitle(); 
        Inventory gui = Bukkit.createInventory(this, size, currentGuiTitle);

        // Border slots get outer panes, with shards on the four corners. For example, with 4 rows
        // slot 27 (row 3, column 0) is a corner. Interior slots that are not content slots get
        // inner panes. Content slots stay empty for the job and booster items placed next.
        for (int i = 0; i < size; i++) {
            int row = i / 9;
            int col = i % 9;
            if (col == 0 || col == 8 || row == 0 || row == rows - 1) {
                if ((row == 0 && (col == 0 || col == 8)) || (row == rows - 1 && (col == 0 || col == 8))) {
                    gui.setItem(i, FRAME_CORNER.clone());
                } else {
                    gui.setItem(i, FRAME_OUTER.clone());
                }
            } else if (i != ACTIVE_BOOSTER_INFO_SLOT && !isContentSlot(i, jobCount)) {
                gui.setItem(i, FRAME_INNER.clone());
            }
        }

        String playerOriginalWorldName = player.getWorld().getName();
        // The lowercased name is used for the allowed-world check, while the original spelling is
        // shown in the lore.
        String playerWorldNameForCheck = playerOriginalWorldName.toLowerCase();

        placeJobItems(gui, profile, jobTypes, 1, playerOriginalWorldName, playerWorldNameForCheck, maxContentItemsPerRow);

        // When boosters are disabled this row is skipped, and isContentSlot then lets the frame
        // loop fill row 2 with inner panes instead.
        if (configManager.isBoostersEnabled()) {
            placeBoosterItems(gui, jobTypes, 2, player, maxContentItemsPerRow);
        }

        placeActiveBoosterInfoItem(gui); // Platziert das Info-Item für aktive Booster

        player.openInventory(gui);
    }

    /**
     * Content slots are columns 1 to 7 of row 1, and of row 2 only while boosters are enabled.
     */
    private boolean isContentSlot(int slot, int jobCount) {
        int row = slot / 9;
        int col = slot % 9;
        if (col < 1 || col > 7) return false;
        boolean isJobRow = row == 1;
        boolean isBoosterPurchaseRow = row == 2 && configManager.isBoostersEnabled();
        return isJobRow || isBoosterPurchaseRow;
    }

    private void placeJobItems(Inventory gui, PlayerProfile profile, JobType[] jobTypes, int rowIndex,
                               String playerOriginalWorldName, String playerWorldNameForCheck, int maxItemsPerRow) {
        int jobCount = jobTypes.length;
        // Row 1 starts at slot 10. Padding centres the items: with 5 jobs, (7 - 5) / 2 = 1, so
        // items go to slots 11 to 15. With 6 jobs, integer division gives padding 0, so items sit
        // at 10 to 15.
        int startSlotJobs = rowIndex * 9 + 1;
        int itemsToDisplay = Math.min(jobCount, maxItemsPerRow);
        int padding = Math.max(0, (maxItemsPerRow - itemsToDisplay) / 2);

        for (int i = 0; i < itemsToDisplay; i++) {
            JobType jobType = jobTypes[i];
            int currentSlot = startSlotJobs + padding + i;

            JobData data = profile.getJobData(jobType);
            int level = data.getLevel();
            double currentExp = data.getExperience();
            int expNeeded = plugin.getExpNeededForLevel(level);
            int maxLevel = configManager.getMaxLevel();

            ItemStack jobItem = new ItemStack(jobType.getIcon());
            ItemMeta jobMeta = jobItem.getItemMeta();

            if (jobMeta != null) {
                jobMeta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + jobType.getDisplayName());
                List<String> lore = new ArrayList<>();

                // The "/max" suffix appears only when maxLevel is positive, so a value of 0 or
                // less means no cap.
                lore.add(ChatColor.DARK_GRAY + "» " + ChatColor.GRAY + "Level: " + ChatColor.GOLD + level +
                        (maxLevel > 0 ? ChatColor.DARK_GRAY + "/" + ChatColor.AQUA + maxLevel : ""));

                if (maxLevel > 0 && level >= maxLevel) {
                    lore.add(ChatColor.DARK_GRAY + "» " + ChatColor.GREEN + "Maximales Level erreicht!");
                    // At the cap, the bar gets the same value for current and max, so it shows
                    // 100% whenever that value is positive, regardless of the stored XP.
                    double xpForMaxLevelDisplay = plugin.getConfigManager().getLevelingBaseXp() * Math.pow(maxLevel, plugin.getConfigManager().getLevelingExponent());
                    lore.add("  " + buildAdvancedProgressBar(xpForMaxLevelDisplay, xpForMaxLevelDisplay));
                } else {
                    lore.add(ChatColor.DARK_GRAY + "» " + ChatColor.GRAY + "XP: " + ChatColor.GREEN + String.format("%,.1f", currentExp) + ChatColor.DARK_GRAY + " / " + ChatColor.YELLOW + String.format("%,d", expNeeded));
                    lore.add("  " + buildAdvancedProgressBar(currentExp, expNeeded));
                    // This line shows the remaining XP. For example, 320.5 XP at level 3 with 500
                    // needed shows "179.5 XP bis Lvl 4". When expNeeded is 0 or less, neither this
                    // line nor "Level Up bereit" is added.
                    if (expNeeded > 0 && currentExp < expNeeded) {
                        lore.add(ChatColor.DARK_GRAY + "  └ " + ChatColor.LIGHT_PURPLE + String.format("%,.1f XP", Math.max(0, expNeeded - currentExp)) + ChatColor.GRAY + " bis Lvl " + (level + 1));
                    } else if (expNeeded > 0 && currentExp >= expNeeded) {
                        lore.add(ChatColor.DARK_GRAY + "  └ " + ChatColor.GREEN + "Level Up bereit!");
                    }
                }

                lore.add(" ");

                // The world check only changes the status line; the item is placed either way.
                if (!configManager.isJobAllowedInWorld(jobType, playerWorldNameForCheck)) {
                    lore.add(ChatColor.RED + "✗ " + ChatColor.ITALIC + "Inaktiv in: " + playerOriginalWorldName);
                } else {
                    lore.add(ChatColor.GREEN + "✔ " + ChatColor.ITALIC + "Aktiv in: " + playerOriginalWorldName);
                }

                jobMeta.setLore(lore);
                jobMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
                jobItem.setItemMeta(jobMeta);
            }
            gui.setItem(currentSlot, jobItem);
        }
    }

    private void placeBoosterItems(Inventory gui, JobType[] jobTypes, int rowIndex, Player player, int maxItemsPerRow) {
        int jobCount = jobTypes.length;
        int startSlotBoosters = rowIndex * 9 + 1;
        int itemsToDisplay = Math.min(jobCount, maxItemsPerRow);
        int padding = Math.max(0, (maxItemsPerRow - itemsToDisplay) / 2);

        // Without a Vault hook or economy, costs use the local fallback format below.
        Economy economy = plugin.getVaultHook() != null ? plugin.getVaultHook().getEconomy() : null;

        for (int i = 0; i < itemsToDisplay; i++) {
            JobType jobType = jobTypes[i];
            int currentSlot = startSlotBoosters + padding + i;

            boolean isActive = boosterManager.isBoosterActive(jobType);
            Material itemMat = configManager.getBoosterItemMaterial();
            // The active or available name template is chosen per job, and {job_name} is filled in
            // afterwards.
            String itemName = isActive ? configManager.getBoosterItemNameActive() : configManager.getBoosterItemNameAvailable();
            itemName = itemName.replace("{job_name}", jobType.getDisplayName());

            List<String> lore = new ArrayList<>();
            double cost = configManager.getBoosterCostPerPurchase();
            String formattedCost;
            if (economy != null) {
                formattedCost = economy.format(cost);
            } else {
                // The fallback rounds to whole units with default-locale grouping, so 2500 becomes
                // "2,500 $" under an English locale. A warning is logged for every booster item
                // each time the menu is built.
                formattedCost = String.format("%,.0f $", cost); // Fallback
                plugin.getLogger().log(Level.WARNING, "JobsGUI: Vault Economy not available for formatting booster cost. Using fallback for player " + player.getName());
            }
            lore.add(configManager.getBoosterItemLoreLine1Cost().replace("{formatted_cost}", formattedCost));

            lore.add(configManager.getBoosterItemLoreLine2Duration().replace("{duration}", String.valueOf(configManager.getBoosterDurationMinutesPerPurchase())));
            lore.add(configManager.getBoosterItemLoreLine3Bonus().replace("{xp_bonus}", String.valueOf(configManager.getBoosterXpBonusPercentage())));
            lore.add(" ");

            if (isActive) {
                lore.add(configManager.getBoosterItemLoreLine5StatusActive().replace("{remaining_time}", boosterManager.getFormattedRemainingBoosterTime(jobType)));
            } else {
                lore.add(configManager.getBoosterItemLoreLine4StatusInactive());
            }

            lore.add(configManager.getBoosterItemLoreLine6PurchaseHelp());
            // The black line carries, for example, the prefix, a colon and the enum constant name.
            // The click handler strips colors and parses the constant back with JobType.valueOf.
            lore.add(ChatColor.BLACK + BOOSTER_ITEM_TAG + ":" + jobType.name()); // Tag für den JobType im Lore

            ItemStack boosterItem = createStyledItem(itemMat, itemName, lore);
            gui.setItem(currentSlot, boosterItem);
        }
    }

    private void placeActiveBoosterInfoItem(Inventory gui) {
        // Only the keys of this map are used. The remaining time for each booster is formatted by
        // the booster manager, not taken from the map values.
        Map<JobType, Long> activeGlobalBoosters = boosterManager.getActiveBoostersWithRemainingTimeMillis();
        Material infoItemMaterial = Material.EXPERIENCE_BOTTLE; // Oder ein anderes passendes Icon
        String infoItemName;
        List<String> lore = new ArrayList<>();

        if (activeGlobalBoosters.isEmpty()) {
            infoItemName = ChatColor.GRAY + "Keine aktiven Booster";
            lore.add(ChatColor.DARK_AQUA + "Kaufe einen Booster für einen Job,");
            lore.add(ChatColor.DARK_AQUA + "um allen Spielern zu helfen!");
        } else {
            infoItemName = ChatColor.GOLD + "Aktive Job Booster";
            lore.add(ChatColor.GRAY + "Folgende globale Booster sind aktiv:");
            lore.add(" ");
            for (Map.Entry<JobType, Long> entry : activeGlobalBoosters.entrySet()) {
                JobType jobType = entry.getKey();
                String remainingTime = boosterManager.getFormattedRemainingBoosterTime(jobType);
                lore.add(ChatColor.AQUA + jobType.getDisplayName() + ": " + ChatColor.YELLOW + remainingTime +
                        ChatColor.GRAY + " (+" + configManager.getBoosterXpBonusPercentage() + "% XP)");
            }
        }

        ItemStack infoItem = createStyledItem(infoItemMaterial, infoItemName, lore);
        // Stelle sicher, dass der Slot innerhalb der GUI-Größe liegt
        if (ACTIVE_BOOSTER_INFO_SLOT < gui.getSize()) {
            gui.setItem(ACTIVE_BOOSTER_INFO_SLOT, infoItem);
        } else {
            plugin.getLogger().warning("ACTIVE_BOOSTER_INFO_SLOT (" + ACTIVE_BOOSTER_INFO_SLOT + ") ist außerhalb der GUI-Größe (" + gui.getSize() + ")");
        }
    }

    /**
     * Builds an 18-cell bar followed by a percentage. For example, 45 of 100 gives 0.45, so
     * (int)(18 * 0.45) = 8 filled cells in yellow, 10 empty cells and "45%".
     */
    private String buildAdvancedProgressBar(double current, double max) {
        int bars = 18;
        double percent;
        // A non-positive max shows a full bar if any XP is present, and an empty bar otherwise.
        if (max <= 0) {
            percent = (current > 0) ? 1.0 : 0.0;
        } else {
            percent = Math.min(1.0, current / max);
        }
        percent = Math.max(0, percent);
        // The cast truncates, so 0.99 fills only 17 cells while the text rounds to "99%".
        int filledBars = (int) (bars * percent);

        ChatColor barColor = ChatColor.GREEN;
        if (percent < 0.33) barColor = ChatColor.RED;
        else if (percent < 0.66) barColor = ChatColor.YELLOW;

        StringBuilder sb = new StringBuilder();
        sb.append(barColor);
        for (int i = 0; i < filledBars; i++) sb.append("█");
        sb.append(ChatColor.DARK_GRAY);
        for (int i = 0; i < (bars - filledBars); i++) sb.append("░");
        sb.append(" ").append(ChatColor.WHITE).append(String.format("%.0f%%", percent * 100));
        return sb.toString();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Matching the holder by identity keeps this listener away from other inventories and from
        // menus built by other JobsGUI instances.
        if (event.getInventory().getHolder() != this) {
            return;
        }

        // Raw slots number the menu's slots first, so 17 here is the info item and never a slot in
        // the player's own inventory.
        if (event.getRawSlot() == ACTIVE_BOOSTER_INFO_SLOT) {
            event.setCancelled(true);
            return; // Klicks auf das Info-Item sind nicht üblich, ignorieren
        }

        // Every other click in this view is cancelled, including clicks in the player's own
        // inventory while the menu is open.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || clickedItem.getType() == Material.AIR || !clickedItem.hasItemMeta()) {
            return;
        }
        ItemMeta meta = clickedItem.getItemMeta();
        // Frame panes and job items without a booster tag fall through to the lore scan and end
        // with no action.
        if (meta == null || !meta.hasLore()) { // Prüfen, ob das Item Lore hat
            return;
        }

        // Prüfe, ob es ein Booster-Item ist und extrahiere den JobType
        JobType clickedJobTypeForBooster = null;
        List<String> lore = meta.getLore();
        if (lore == null) return;

        // The first line that starts with the tag decides the job. An unknown constant name is
        // logged and the click is ignored.
        for (String line : lore) {
            String plainLine = ChatColor.stripColor(line);
            if (plainLine.startsWith(BOOSTER_ITEM_TAG + ":")) {
                try {
                    clickedJobTypeForBooster = JobType.valueOf(plainLine.substring(plainLine.indexOf(":") + 1));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().log(Level.WARNING, "JobsGUI: Invalid JobType found in booster item lore: " + plainLine + " for player " + player.getName(), e);
                    return;
                }
                break;
            }
        }

        if (clickedJobTypeForBooster != null) { // Wenn es ein Booster-Item war
            // Only plain left and right clicks buy a booster; shift, number-key and other click
            // types do nothing.
            if (event.getClick() == ClickType.LEFT || event.getClick() == ClickType.RIGHT) {
                boolean success = boosterManager.purchaseBooster(player, clickedJobTypeForBooster);
                if (success) {
                    player.closeInventory();
                    // Reopening one tick later builds a fresh menu that shows the new booster
                    // state, after the current click event has finished.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> openGUI(player), 1L); // 1 Tick Verzögerung
                }
            }
        }
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return null;
    }
}
