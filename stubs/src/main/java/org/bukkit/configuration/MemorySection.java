// Stand-in of the Paper 1.20 API type, not the real one: only the members that AethelJobs and the stand-in server call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keeps its values in insertion order; a nested map becomes a nested section. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        this.path = "";
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String path) {
        this.path = path;
        this.fullPath = parent.fullPath.isEmpty() ? path : parent.fullPath + "." + path;
    }

    /** The keys directly in this section; AethelJobs asks for no deeper ones. */
    @Override
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    /**
     * In this stub a path always splits on '.', an empty path gives null, and a missing key gives
     * null with no defaults consulted; Bukkit's MemorySection takes its separator from the root's
     * options, returns the section itself for an empty path, and falls back to the configuration's
     * defaults.
     */
    @Override
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof MemorySection section ? section.get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            if (!(map.get(key) instanceof MemorySection)) map.put(key, new MemorySection(this, key));
            ((MemorySection) map.get(key)).set(path.substring(dot + 1), value);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection section = new MemorySection(this, path);
            values.forEach((key, child) -> section.set(String.valueOf(key), child));
            map.put(path, section);
        } else if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }

    @Override
    public double getDouble(String path) { return getDouble(path, 0.0); }

    @Override
    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    @Override
    public boolean isInt(String path) { return get(path) instanceof Integer; }

    @Override
    public boolean isDouble(String path) { return get(path) instanceof Double; }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null) list.add(value.toString());
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getName() { return path; }

    @Override
    public String getCurrentPath() { return fullPath; }

    /** The values as nested maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof MemorySection section ? section.toMap() : value));
        return values;
    }
}
