// Stand-in (stubs/) for the Bukkit API: a YAML config read and written with SnakeYAML, its
// dotted paths leading into nested maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    public void load(final File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> loaded = new Yaml().load(reader);
            root = loaded == null ? new LinkedHashMap<>() : loaded;
        }
    }

    public void save(final File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    public Object get(final String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(final String path, final Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(node.get(parts[i]) instanceof Map)) {
                node.put(parts[i], new LinkedHashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(parts[i]);
        }
        // A null value is stored under the key here and saved as null; Bukkit removes the key
        // instead.
        node.put(parts[parts.length - 1], value);
    }

    public int getInt(final String path, final int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public String getString(final String path, final String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(final String path, final boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }
}
