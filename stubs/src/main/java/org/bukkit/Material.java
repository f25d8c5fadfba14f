// Stand-in of the Paper 1.20 API type, not the real one: only the members that AethelJobs and the stand-in server call.
package org.bukkit;

import java.util.Locale;

/** Only the materials that AethelJobs, its config.yml and the console lines name. */
public enum Material {
    AIR, STONE, COAL_ORE, IRON_ORE, DIAMOND_ORE, OAK_LOG, BIRCH_LOG, SPRUCE_LOG,
    WHEAT, CARROTS, POTATOES, PUMPKIN, MELON, SUGAR_CANE, CACTUS, KELP_PLANT, BAMBOO,
    BROWN_MUSHROOM_BLOCK, RED_MUSHROOM_BLOCK, MUSHROOM_STEM,
    IRON_PICKAXE, IRON_HOE, BOW, FISHING_ROD, IRON_AXE, EXPERIENCE_BOTTLE,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, AMETHYST_SHARD;

    /** Finds a material by a name such as "stone" or "minecraft:stone"; null when there is none. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }
}
