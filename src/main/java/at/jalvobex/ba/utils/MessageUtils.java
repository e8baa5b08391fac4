package at.jalvobex.ba.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Utility class for handling messages in different languages.
 */
public class MessageUtils {
    private static final Map<String, String> messages = new HashMap<>();
    private static JavaPlugin plugin;

    /**
     * Initializes the MessageUtils with the plugin instance.
     *
     * @param pluginInstance the JavaPlugin instance
     */
    public static void initialize(JavaPlugin pluginInstance) {
        plugin = pluginInstance;
        loadMessages(plugin.getConfig().getString("language", "en"));
    }

    /**
     * Loads messages from the specified language.
     *
     * @param language the language to load
     */
    private static void loadMessages(String language) {
        File file = new File(plugin.getDataFolder(), "languages.yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        if (config.contains(language)) {
            for (String key : config.getConfigurationSection(language + ".messages").getKeys(false)) {
                messages.put(key, config.getString(language + ".messages." + key));
            }
        } else {
            plugin.getLogger().warning("Language " + language + " not found in languages.yml");
        }
    }

    /**
     * Gets the message for the specified key.
     *
     * @param key the key of the message
     * @return the message
     */
    public static String getMessage(String key) {
        if (messages.isEmpty()) {
            loadMessages(plugin.getConfig().getString("language", "en"));
        }
        return messages.getOrDefault(key, "Message not found: " + key);
    }
}
