// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: en_us translations from every assets/*/lang/en_us.json on the classpath, and %s-style formatting.
package net.minecraft.locale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.Component;

/**
 * Merges en_us translation keys from every assets/<namespace>/lang/en_us.json reachable through
 * the class loader, the class path and jar Class-Path manifests; when two files define a key, the
 * file whose URL sorts later wins. A file that cannot be read is logged and skipped.
 */
public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    private Language() {
    }

    /**
     * Builds the table on the first call and keeps it for the life of the process, unlike
     * Minecraft, where the client replaces the current instance whenever it reloads its language.
     */
    public static synchronized Language m_128107_() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    /** Fills %s, %d and %1$s style slots (and %%) with the text of each argument. */
    public static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                j++;
            }
            int index = next;
            if (j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                j++;
            } else {
                j = i + 1;
                next++;
            }
            if (j >= pattern.length() || !Character.isLetter(pattern.charAt(j)) || index < 0 || index >= args.length) {
                out.append(c);
                i++;
                continue;
            }
            out.append(text(args[index]));
            i = j + 1;
        }
        return out.toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    private static Language load() {
        Language language = new Language();
        Map<String, URL> files = new TreeMap<>();
        try {
            ClassLoader loader = Language.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                collect(roots.nextElement(), files);
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    collectPath(Path.of(entry), files);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list language files", e);
        }
        for (URL url : files.values()) {
            if (url == null) {
                continue;
            }
            try (InputStream in = url.openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    language.entries.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[Language] cannot read " + url + ": " + e);
            }
        }
        return language;
    }

    private static void collect(URL assets, Map<String, URL> files) throws IOException {
        try {
            if ("file".equals(assets.getProtocol())) {
                collectPath(Path.of(assets.toURI()).getParent(), files);
            } else if ("jar".equals(assets.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) assets.openConnection();
                collectJar(Path.of(connection.getJarFileURL().toURI()), files);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static void collectPath(Path root, Map<String, URL> files) throws IOException {
        if (Files.isDirectory(root)) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) {
                return;
            }
            try (Stream<Path> walk = Files.walk(assets, 3)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                    if (LANG_FILE.matcher(rel).matches()) {
                        files.putIfAbsent(p.toUri().toString(), p.toUri().toURL());
                    }
                }
            }
        } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
            collectJar(root, files);
        }
    }

    private static void collectJar(Path jar, Map<String, URL> files) throws IOException {
        String marker = "jar " + jar.toAbsolutePath();
        if (files.containsKey(marker) || !Files.isRegularFile(jar)) {
            return;
        }
        files.put(marker, null);
        try (JarFile file = new JarFile(jar.toFile())) {
            String classPath = file.getManifest() == null ? null
                    : file.getManifest().getMainAttributes().getValue("Class-Path");
            if (classPath != null) {
                for (String entry : classPath.trim().split("\\s+")) {
                    if (!entry.isEmpty()) {
                        collectPath(Path.of(jar.toUri().resolve(entry)), files);
                    }
                }
            }
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (LANG_FILE.matcher(name).matches()) {
                    URL url = new URL("jar:" + jar.toUri() + "!/" + name);
                    files.putIfAbsent(url.toString(), url);
                }
            }
        }
    }
}
