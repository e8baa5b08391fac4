/*
 * Base class for the plugin tests. Each test gets an emptied plugins/SMPAddons folder and a
 * System.out captured into a buffer, and start() builds a new Server with the plugin loaded. Tests
 * then feed console lines through run(), advance time with ticks(), take and clear the captured
 * output with out(), and read saved YAML with file(). A static HTTPS handler answers from
 * modrinthAnswer after modrinthDelay, so the update check runs without a network.
 */
package at.jalvobex.ba;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in server in target/server, loads the plug-in from plugin.yml on the class path as a
 * server does, runs console lines and collects what is printed.
 */
abstract class ServerTest {
    /**
     * A path relative to the working directory, shared by every test and by the files the plugin
     * saves.
     */
    static final Path DATA = Path.of("plugins", "SMPAddons");
    /** The body the Modrinth request answers with; null makes the request fail. Nothing leaves the machine. */
    static String modrinthAnswer;
    /** How long the Modrinth request takes to answer, in milliseconds. */
    static long modrinthDelay;

    static {
        // The JVM allows only one stream handler factory and throws on a second call, so it is set
        // in the static block, which runs once when the class loads; returning null for other
        // protocols keeps the JDK's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        try {
                            // The delay comes before the checks, so a failing request is also slow
                            // when modrinthDelay is set.
                            Thread.sleep(modrinthDelay);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        // A null answer or any other host fails like a missing network;
                        // StartupTest expects this message in the plugin's warning.
                        if (modrinthAnswer == null || !url.getHost().equals("api.modrinth.com")) {
                            throw new IOException("no network in tests");
                        }
                        return new ByteArrayInputStream(modrinthAnswer.getBytes(StandardCharsets.UTF_8));
                    }

                    // connect, disconnect and usingProxy do nothing real, because the body is
                    // served from memory.
                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    Server server;
    JavaPlugin plugin;

    @BeforeEach
    void clearData() throws IOException {
        if (Files.exists(DATA)) {
            try (Stream<Path> files = Files.walk(DATA)) {
                // Reverse order visits files before their folders, because a folder must be empty
                // before it can be deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(DATA);
        // The static Modrinth settings are reset so one test's answer can't carry into the next.
        modrinthAnswer = null;
        modrinthDelay = 0;
        // Autoflush and UTF-8, so § and other non-ASCII text reach the buffer whole and at once.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.shutdown();
        }
        // Puts the real stdout back, also after a test that never called start().
        System.setOut(console);
    }

    void start() throws Exception {
        // start() may run more than once in a test: stop() shuts down the old server and restores
        // stdout, so the capture is set again here; output not yet read stays in the buffer.
        stop();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        server = new Server();
        // The test class loader has plugin.yml and config.yml on its class path.
        plugin = server.loadPlugin(getClass().getClassLoader());
    }

    /** Writes the plug-in's own config.yml with each pair of texts replaced. */
    void configure(String... replacements) throws IOException {
        // Reads the shipped config.yml from the class path, not the copy in DATA, so each call
        // starts from the defaults.
        String config = new String(getClass().getClassLoader().getResourceAsStream("config.yml").readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            // Pairs are applied in order, and String.replace changes every occurrence; the texts
            // must come in pairs, because an odd last text makes replacements[i + 1] throw.
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(DATA.resolve("config.yml"), config);
    }

    /** Runs the console lines, then one tick. */
    void run(String... lines) {
        for (String line : lines) {
            Console.run(server, line);
        }
        // Every line runs before this one tick, so all of them act within the same tick.
        server.tick();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** What was printed since the last call, once the tasks on worker threads have ended. */
    String out() throws Exception {
        // Waiting first keeps output from worker tasks, such as the update check, in this call
        // rather than the next.
        server.getScheduler().waitForAsyncTasks();
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    static YamlConfiguration file(String name) {
        // Reads the file from disk on every call, so it sees what the plugin has saved by then; a
        // missing file gives an empty configuration.
        return YamlConfiguration.loadConfiguration(DATA.resolve(name).toFile());
    }

    String uuid(String name) {
        return server.getOfflinePlayer(name).getUniqueId().toString();
    }
}
