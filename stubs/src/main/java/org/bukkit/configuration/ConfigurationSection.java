// Stand-in of the Paper 1.20 API type, not the real one: only the members that AethelJobs and the stand-in server call.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A section of a configuration; a path such as "storage.mysql.host" goes down through sections. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Object get(String path);
    void set(String path, Object value);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path, int def);
    double getDouble(String path);
    double getDouble(String path, double def);
    boolean getBoolean(String path, boolean def);
    boolean isInt(String path);
    boolean isDouble(String path);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
    String getName();
    String getCurrentPath();
}
