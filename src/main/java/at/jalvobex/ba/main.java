/*
 * Plugin entry point that prepares its files, sets the server MOTD, wires up commands and
 * listeners, and starts a repeating update check. onEnable copies the bundled languages.yml if it
 * is absent. It then rewrites an existing config.yml to drop retired settings and add missing
 * ones, and lets Bukkit write the default config only when none exists. MessageUtils is
 * initialized before any message lookup, and all player and log texts after that go through it. A
 * BukkitRunnable polls the Modrinth version API and warns online operators and the log when the
 * published version string differs from the built-in one.
 */
package at.jalvobex.ba;

import at.jalvobex.ba.commands.ClaimShop;
import at.jalvobex.ba.commands.Playtime;
import at.jalvobex.ba.commands.SMPAddonsCommand;
import at.jalvobex.ba.commands.SMPAddonsGUI;
import at.jalvobex.ba.commands.Status;
import at.jalvobex.ba.commands.tpsbar;
import at.jalvobex.ba.listener.PlaytimeListener;
import at.jalvobex.ba.listener.SpawnBoostListener;
import at.jalvobex.ba.utils.MessageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.permissions.ServerOperator;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class main extends JavaPlugin {
    /**
     * Identifies the project in the Modrinth API path built by getLatestVersion.
     */
    private static final String MODRINTH_PROJECT_ID = "qf97UfFI";
    /**
     * Compared with the latest published version by plain string equality, so any difference,
     * older or newer, triggers the notice.
     */
    private static final String CURRENT_VERSION = "1.4.1";

    private File languageFile;
    private YamlConfiguration languageConfig;

    @Override
    public void onEnable() {
        // updateConfig runs before saveDefaultConfig. On a fresh install no config.yml exists yet,
        // so nothing is rewritten and the bundled default is written unchanged.
        initializeLanguage();
        updateConfig();
        saveDefaultConfig();
        // This must come before the first getMessage call just below.
        MessageUtils.initialize(this);
        getLogger().info(MessageUtils.getMessage("plugin_started"));
        // The first getConfig call loads config.yml from disk, so it sees the file as rewritten by
        // updateConfig.
        FileConfiguration config = getConfig();
        boolean motdEnabled = config.getBoolean("motdenabled", true);

        if (motdEnabled) {
            List<String> motdLines = config.getStringList("motd");

            // Only the first two motd lines are used, joined by a newline; with fewer than two,
            // the motd_error text is set instead.
            if (motdLines.size() >= 2) {
                String motd = motdLines.get(0) + "\n" + motdLines.get(1);
                Bukkit.getServer().setMotd(motd);
            } else {
                Bukkit.getServer().setMotd(MessageUtils.getMessage("motd_error"));
            }
        } else {
            getLogger().info("MOTD setting is disabled.");
        }

        getCommand("tpsbar").setExecutor(new tpsbar(this));
        getCommand("status").setExecutor(new Status(this));
        // The command and its listener share one Playtime instance, so both work on the same
        // object.
        Playtime playtime = new Playtime(this);
        getCommand("playtime").setExecutor(playtime);
        getServer().getPluginManager().registerEvents(new PlaytimeListener(this, playtime), this);
        getCommand("claimshop").setExecutor(new ClaimShop());
        SpawnBoostListener spawnBoostListener = new SpawnBoostListener(this);
        getServer().getPluginManager().registerEvents(spawnBoostListener, this);
        getCommand("smpaddons").setExecutor(new SMPAddonsCommand(this));
        getCommand("smpaddons").setTabCompleter(new SMPAddonsCommand(this));
        // The same instance serves both as the executor of smpaddonsconfig and as a registered
        // event listener.
        SMPAddonsGUI smpAddonsGUI = new SMPAddonsGUI(this);
        getCommand("smpaddonsconfig").setExecutor(smpAddonsGUI);
        getServer().getPluginManager().registerEvents(smpAddonsGUI, this);

        new VersionChecker().runTaskTimerAsynchronously(this, 0L, 36000L); // runs every 30 minutes, off the main thread
    }

    @Override
    public void onDisable() {
        getLogger().info(MessageUtils.getMessage("plugin_stopped"));
    }

    private void initializeLanguage() {
        File dataFolder = getDataFolder();
        if (!dataFolder.exists()) {
            // The folder is created so the copied languages.yml has a directory to go into.
            dataFolder.mkdirs();
        }
        languageFile = new File(dataFolder, "languages.yml");
        if (!languageFile.exists()) {
            // The file is copied from the jar only when missing, so edits to an existing file
            // survive restarts.
            try (InputStream in = getResource("languages.yml")) {
                java.nio.file.Files.copy(in, languageFile.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        languageConfig = YamlConfiguration.loadConfiguration(languageFile);
    }

    // Removes obsolete settings from an existing config.yml and appends newer settings that are missing.
    private void updateConfig() {
        File configFile = new File(getDataFolder(), "config.yml");
        File bestTimesFile = new File(getDataFolder(), "besttimes.yml");

        // The file is removed on every startup where it exists.
        if (bestTimesFile.exists()) {
            bestTimesFile.delete();
            getLogger().info("besttimes.yml deleted. (I deleted this feature in version 1.3.1)");
        }

        // A missing config.yml is left for saveDefaultConfig. Only an existing file is edited,
        // line by line, which keeps its comments and layout.
        if (configFile.exists()) {
            try {
                List<String> lines = Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8);
                List<String> updatedLines = new ArrayList<>();
                boolean inAreaSection = false;
                boolean inParkourSection = false;

                // The area section starts at its marker comment, which is dropped. While it lasts,
                // the area and min/max coordinate keys are dropped, and the first other non-empty,
                // non-comment line ends it and is kept. Any loginenabled line is dropped wherever
                // it appears.
                for (String line : lines) {
                    if (line.trim().startsWith("# This is the spawn area.")) {
                        inAreaSection = true;
                        continue;
                    }
                    if ((inAreaSection && line.trim().startsWith("area:")) ||
                            (inAreaSection && (line.trim().startsWith("minX:") || line.trim().startsWith("minY:") || line.trim().startsWith("minZ:") ||
                                    line.trim().startsWith("maxX:") || line.trim().startsWith("maxY:") || line.trim().startsWith("maxZ:")))) {
                        continue;
                    }
                    if (inAreaSection && !line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        inAreaSection = false;
                    }
                    if (line.trim().startsWith("loginenabled:")) {
                        continue;
                    }
                    // From the parkour marker on, every non-empty, non-comment line is dropped and
                    // comment lines are kept. The first blank line ends the section and is itself
                    // dropped.
                    if (line.trim().startsWith("# The Parkour must be in the spawn area.")) {
                        inParkourSection = true;
                        continue;
                    }
                    if (inParkourSection && !line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        continue;
                    }
                    if (inParkourSection && line.trim().isEmpty()) {
                        inParkourSection = false;
                        continue;
                    }
                    updatedLines.add(line);
                }

                // Each missing key is added at the end with a blank line and an explanatory
                // comment. A key already present is left alone, whatever its value.
                boolean hasspawnAreaSetting = updatedLines.stream()
                        .anyMatch(line -> line.trim().startsWith("spawnradius:"));
                if (!hasspawnAreaSetting) {
                    updatedLines.add("");
                    updatedLines.add("# This is the spawn radius. This defines where the spawn elytra and parkour works. This is used for the spawn elytra and the parkour.");
                    updatedLines.add("spawnradius: 50");
                }

                boolean hasPlaytimeEnabledSetting = updatedLines.stream()
                        .anyMatch(line -> line.trim().startsWith("playtimenabled:"));
                if (!hasPlaytimeEnabledSetting) {
                    updatedLines.add("");
                    updatedLines.add("# Defines if playtime works. If it's set to false, playtime doesn't count.");
                    updatedLines.add("playtimenabled: true");
                }
                boolean hasLanguageSetting = updatedLines.stream()
                        .anyMatch(line -> line.trim().startsWith("language:"));
                if (!hasLanguageSetting) {
                    updatedLines.add("");
                    updatedLines.add("# Defines the language of the plugin. You can change it to 'de' for german, or 'en' for english.");
                    updatedLines.add("language: en");
                }
                // The whole file is written back, even when no line changed.
                Files.write(configFile.toPath(), updatedLines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class VersionChecker extends BukkitRunnable {
        @Override
        public void run() {
            // Any exception from the request or from the string slicing is caught below and logged
            // as failed_update_check with its message.
            try {
                String latestVersion = getLatestVersion();
                if (!CURRENT_VERSION.equals(latestVersion)) {
                    String updateLink = "https://modrinth.com/plugin/smpaddons/version/" + latestVersion;
                    // Only operators online at the moment of the check are told; the same notice
                    // also goes to the log as warnings.
                    Bukkit.getOnlinePlayers().stream()
                            .filter(ServerOperator::isOp)
                            .forEach(player -> {
                                player.sendMessage(ChatColor.YELLOW + MessageUtils.getMessage("new_version_available"));
                                player.sendMessage(ChatColor.YELLOW + MessageUtils.getMessage("update_to_version")
                                        .replace("{latestVersion}", latestVersion)
                                        .replace("{currentVersion}", CURRENT_VERSION));
                                player.sendMessage(ChatColor.GREEN + MessageUtils.getMessage("download_link"));
                                player.sendMessage(ChatColor.GREEN + updateLink);
                            });

                    getLogger().warning(MessageUtils.getMessage("new_version_available"));
                    getLogger().warning(MessageUtils.getMessage("update_to_version")
                            .replace("{latestVersion}", latestVersion)
                            .replace("{currentVersion}", CURRENT_VERSION));
                    getLogger().warning(MessageUtils.getMessage("download_link") + " " + updateLink);
                }
            } catch (Exception e) {
                getLogger().warning(MessageUtils.getMessage("failed_update_check")
                        .replace("{errorMessage}", String.valueOf(e.getMessage())));
            }
        }
    }

    private String getLatestVersion() throws Exception {
        // Requests the project's version list. The response body is read line by line and joined
        // without separators.
        URL url = new URL("https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT_ID + "/version");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        StringBuilder content = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
        } finally {
            conn.disconnect();
        }

        // Takes the first "version_number" value from the JSON response by plain string slicing
        String jsonResponse = content.toString();
        // Skips the 14-character key plus its closing quote and the colon, landing on the value's
        // opening quote. The next line drops that quote and the one before the first comma.
        // Example: "version_number":"2.0.0",... gives "2.0.0", and then 2.0.0. This relies on
        // there being no whitespace around the colon.
        String version = jsonResponse.substring(jsonResponse.indexOf("version_number") + 16);
        return version.substring(1, version.indexOf(",") - 1);
    }
}
