/*
 * Checks fabric.mod.json and every mixin config it names against the compiled classes on the test
 * classpath. read parses a resource as a JSON object, exists looks for a .class resource, and
 * compiled lists the top-level classes in a package folder. The test requires the client
 * entrypoint to exist, every listed mixin to exist, every compiled top-level class of a mixin
 * package to be listed, and exactly the two known mixin packages to be used.
 */
package de.soltazo.vexoclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * fabric.mod.json and the mixin configs as they go into the jar: Surefire's classpath holds
 * target/classes, which is what the jar packs, so every named class must be compiled there.
 */
class ModResourcesTest {

    @Test
    void modJsonNamesEntrypointAndEveryMixinClass() throws IOException, URISyntaxException {
        JsonObject mod = read("fabric.mod.json");
        assertEquals("vexoclient", mod.get("id").getAsString());
        // Only the first client entrypoint is checked.
        String entry = mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        assertTrue(exists(entry), "entrypoint " + entry);

        Set<String> packages = new TreeSet<>();
        for (JsonElement name : mod.getAsJsonArray("mixins")) {
            JsonObject cfg = read(name.getAsString());
            String pkg = cfg.get("package").getAsString();
            packages.add(pkg);
            Set<String> listed = new TreeSet<>();
            for (JsonElement m : cfg.getAsJsonArray("client")) {
                listed.add(m.getAsString());
                assertTrue(exists(pkg + "." + m.getAsString()), "listed mixin " + pkg + "." + m.getAsString());
            }
            // Set equality fails both for a compiled class that is missing from the config and for
            // a listed class that was not compiled; the loop above already reports the second case
            // by name.
            assertEquals(compiled(pkg), listed, "every class in " + pkg + " is listed in " + name.getAsString());
        }
        assertEquals(Set.of("de.soltazo.vexoclient.mixin", "de.soltazo.vexoclient.plusmixin"), packages);
    }

    private static JsonObject read(String resource) throws IOException {
        InputStream in = ModResourcesTest.class.getResourceAsStream("/" + resource);
        // getResourceAsStream gives null for a missing resource, so this assert turns that into a
        // named failure rather than a NullPointerException in the parser.
        assertNotNull(in, resource + " on the classpath");
        // A try on an existing effectively final variable closes the stream even when parsing
        // throws.
        try (in) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static boolean exists(String className) {
        return ModResourcesTest.class.getResource("/" + className.replace('.', '/') + ".class") != null;
    }

    /** Top-level classes compiled into a package folder of target/classes. */
    private static Set<String> compiled(String pkg) throws IOException, URISyntaxException {
        Set<String> out = new TreeSet<>();
        // Path.of on the resource URI resolves only because the package is a folder on disk, as
        // target/classes is, and not an entry inside a jar.
        try (Stream<Path> files = Files.list(Path.of(ModResourcesTest.class.getResource("/" + pkg.replace('.', '/')).toURI()))) {
            // Names with "$" are nested or anonymous classes, which the configs do not list.
            // substring drops the six characters of ".class", so "ChatHudMixin.class" becomes
            // "ChatHudMixin".
            files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".class") && !f.contains("$"))
                    .forEach(f -> out.add(f.substring(0, f.length() - 6)));
        }
        return out;
    }
}
