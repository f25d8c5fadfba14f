/*
 * Lists the five jobs, each with a config key, a German display name used in messages, and an icon
 * material.
 */
package de.dalvevan.aethelJobs;

import org.bukkit.Material;

public enum JobType {
    MINER("Miner", "Bergarbeiter", Material.IRON_PICKAXE),
    FARMER("Farmer", "Farmer", Material.IRON_HOE),
    HUNTER("Hunter", "Jäger", Material.BOW),
    FISHER("Fisher", "Fischer", Material.FISHING_ROD),
    WOODCUTTER("Woodcutter", "Holzfäller", Material.IRON_AXE);

    private final String key;
    private final String displayName;
    private final Material icon;

    JobType(String key, String displayName, Material icon) {
        this.key = key;
        this.displayName = displayName;
        this.icon = icon;
    }

    public String getKey() { return key; }
    public String getDisplayName() { return displayName; }
    public Material getIcon() { return icon; }

    /**
     * Linear search over the constants matching the key without regard to case, so "miner" and
     * "MINER" both give MINER; a null or unknown key gives null.
     */
    public static JobType fromKey(String key) {
        if (key == null) return null;
        for (JobType type : values()) {
            if (type.getKey().equalsIgnoreCase(key)) return type;
        }
        return null;
    }
}
