/*
 * Lists and opens assets found on the classpath only, unlike Minecraft, which layers the enabled
 * resource packs so that a pack can override a file.
 */
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** ResourceManager: the game's assets, read from assets/NAMESPACE/PATH on the classpath. */
public class class_3300 {
    private final ClassLoader loader = class_3300.class.getClassLoader();

    /** open */
    public InputStream open(class_2960 id) throws IOException {
        InputStream in = loader.getResourceAsStream("assets/" + id.method_12836() + "/" + id.method_12832());
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }

    /**
     * findResources: the files under assets/NAMESPACE/startingPath (any namespace, any depth)
     * whose id passes the filter, each with where it is.
     */
    public Map<class_2960, URL> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        // Ids map to file URLs here, where Minecraft's findResources gives Resource objects.
        Map<class_2960, URL> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URI root = roots.nextElement().toURI();
                if ("jar".equals(root.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(root, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(root);
                    }
                    collect(fs.getPath("assets"), startingPath, allowedPathPredicate, found);
                } else if ("file".equals(root.getScheme())) {
                    collect(Path.of(root), startingPath, allowedPathPredicate, found);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Couldn't list the assets", e);
        }
        return found;
    }

    private static void collect(Path assets, String startingPath, Predicate<class_2960> filter, Map<class_2960, URL> found)
            throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path start = ns.resolve(startingPath);
                if (!Files.isDirectory(start)) continue;
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(f)) continue;
                        String path = ns.relativize(f).toString().replace('\\', '/');
                        class_2960 id = class_2960.method_60655(ns.getFileName().toString().replace("/", ""), path);
                        if (filter.test(id)) found.put(id, f.toUri().toURL());
                    }
                }
            }
        }
    }
}
