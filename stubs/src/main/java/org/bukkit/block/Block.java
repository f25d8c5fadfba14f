// Stand-in of the Paper 1.20 API type, not the real one: only the members that AethelJobs and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();
    Location getLocation();
    BlockData getBlockData();
}
