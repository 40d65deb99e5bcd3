package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** Language: translations from every assets/NAMESPACE/lang/en_us.json on the classpath. */
public class class_2477 {
    private static class_2477 instance;

    private final Map<String, String> translations = new HashMap<>();

    /**
     * Loads every en_us.json on the classpath for two namespaces, and later files replace earlier
     * keys; Minecraft's Language is abstract, and setInstance replaces its instance.
     */
    private class_2477() {
        try {
            for (String ns : new String[] {"minecraft", "vexoclient"}) {
                Enumeration<URL> found = class_2477.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (found.hasMoreElements()) {
                    try (var in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        json.entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** getInstance */
    public static synchronized class_2477 method_10517() {
        if (instance == null) instance = new class_2477();
        return instance;
    }

    /** get: the translation, or the key itself */
    public String method_4679(String key) {
        return translations.getOrDefault(key, key);
    }

    /** reorder: the text as a sequence of styled characters */
    public class_5481 method_30934(class_2561 text) {
        return text.method_30937();
    }
}
