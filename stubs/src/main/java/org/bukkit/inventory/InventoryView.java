// Stand-in of the Paper 1.20 API type, not the real one: only the members that AethelJobs and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Links an open inventory to the player viewing it. */
public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public abstract HumanEntity getPlayer();
    public abstract String getTitle();
}
