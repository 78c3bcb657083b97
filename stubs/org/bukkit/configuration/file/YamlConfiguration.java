// Stand-in for the server API (Bukkit): a configuration kept in a YAML file, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public void load(File file) throws IOException {
        values.clear();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            // A document whose top level is not a map leaves the configuration empty here, where
            // Bukkit throws InvalidConfigurationException.
            if (new Yaml().load(in) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> set(String.valueOf(key), value));
            }
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()));
    }
}
