// Stand-in for the Paper server API: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, String> commandUsages = new LinkedHashMap<>();

    /**
     * A missing name, version or main stays null in this stub, while Paper rejects such a
     * plugin.yml with InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        name = yaml.getString("name");
        version = yaml.getString("version");
        main = yaml.getString("main");
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        if (commands != null) {
            for (String command : commands.getKeys(false)) {
                commandUsages.put(command, commands.getString(command + ".usage"));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    // Each command's usage, or null where plugin.yml gives none.
    public Map<String, String> getCommandUsages() {
        return commandUsages;
    }
}
