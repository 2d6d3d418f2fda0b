// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the host's resource manager: every assets/<namespace>/<folder>/... file on the classpath (folders and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Lists resources by scanning every assets folder on the classpath, in directories or jars,
 * instead of the loaded packs, so nothing outside assets is read; a file counts when its path
 * under the namespace starts with the folder and a slash and the filter accepts it.
 */
public class ClasspathResourceManager implements ResourceManager {
    @Override
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path assets = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(assets)) {
                        files.filter(Files::isRegularFile).forEach(file -> {
                            String relative = assets.relativize(file).toString().replace('\\', '/');
                            add(found, folder, filter, relative, () -> file.toUri().toURL());
                        });
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    String base = root.toString().substring(0, root.toString().indexOf("!/") + 2);
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        if (entry.isDirectory() || !entry.getName().startsWith("assets/")) continue;
                        String name = entry.getName();
                        add(found, folder, filter, name.substring("assets/".length()), () -> new URL(base + name));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private interface UrlSource {
        URL get() throws IOException;
    }

    private static void add(Map<ResourceLocation, Resource> found, String folder, Predicate<ResourceLocation> filter,
            String relative, UrlSource url) {
        int slash = relative.indexOf('/');
        if (slash < 0) return;
        String path = relative.substring(slash + 1);
        if (!path.startsWith(folder + "/")) return;
        ResourceLocation location = new ResourceLocation(relative.substring(0, slash), path);
        if (!filter.test(location)) return;
        try {
            found.put(location, new Resource(url.get()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
