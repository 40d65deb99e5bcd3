/*
 * Finds the game's option objects by their displayed caption rather than by field name. On the
 * first find call it uses reflection to pick the option class's text field and to read every
 * option field of the options object and its superclasses, caching each option under its caption
 * string. get, set, setTemp and the typed getters all go through find, which turns the key into a
 * text component and looks up its string. set schedules a save 1.5 s later that tick carries out,
 * while setTemp changes the value without scheduling one.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7172;

/**
 * Mini-Werkzeug fuer die eingebauten Grafikoptionen von Minecraft (FPS-Limit, ...).
 * Findet eine Option ueber ihren Uebersetzungsschluessel.
 */
final class GameOpts {

    private GameOpts() {}

    /**
     * Keys are caption strings. putIfAbsent keeps the first option found for a caption, and the
     * walk starts at the concrete class before its superclasses.
     */
    private static final Map<String, class_7172<?>> CACHE = new HashMap<>();
    private static Field caption;     // Beschriftungsfeld einer Option
    /**
     * Set before the scan begins, so a scan that throws part way is never retried and keeps only
     * the options cached up to that point.
     */
    private static boolean scanned;
    /** Zeitpunkt fuer das verzoegerte Speichern von options.txt (0 = nichts offen). */
    private static long saveAt;

    /** Findet eine Grafikoption ueber ihren sichtbaren Namen. Die Optionsfelder werden beim
     *  ersten Aufruf per Reflection eingesammelt. */
    @SuppressWarnings("unchecked")
    static synchronized class_7172<Object> find(String key) {
        class_310 mc = class_310.method_1551();
        // Returns null before the client or its options exist; scanned stays false then, so a
        // later call still scans.
        if (mc == null || mc.field_1690 == null) return null;
        if (!scanned) {
            scanned = true;
            try {
                // Beschriftung einer Option, egal unter welchem Feldnamen
                for (Field f : class_7172.class.getDeclaredFields())
                    if (class_2561.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true); caption = f; break;
                    }
                for (Class<?> cls = mc.field_1690.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass())
                    for (Field f : cls.getDeclaredFields()) {
                        if (!class_7172.class.isAssignableFrom(f.getType())) continue;
                        f.setAccessible(true);
                        Object value = f.get(mc.field_1690);
                        // A null field value fails the instanceof test and is skipped.
                        if (value instanceof class_7172<?> option) {
                            String name = keyOf(option);
                            if (name != null) CACHE.putIfAbsent(name, option);
                        }
                    }
            } catch (Exception | LinkageError e) {
                VexoClient.LOGGER.warn("Grafikoptionen nicht lesbar: {}", e.toString());
            }
        }
        return (class_7172<Object>) CACHE.get(class_2561.method_43471(key).getString());
    }

    private static String keyOf(class_7172<?> oi) {
        try {
            if (caption != null) {
                Object c = caption.get(oi);
                if (c instanceof class_2561 comp) return comp.getString();
            }
        } catch (Exception ignored) {}
        // In the fallback case the option is cached under its toString, so only a key whose text
        // string is identical finds it.
        return String.valueOf(oi);
    }

    static Object get(String key) {
        class_7172<Object> option = find(key);
        return option == null ? null : option.method_41753();
    }

    static void set(String key, Object value) {
        class_7172<Object> option = find(key);
        // A null value or an unknown key is ignored instead of reaching the option.
        if (option == null || value == null) return;
        try {
            option.method_41748(value);
            // Each call moves the deadline forward, so a burst of changes ends in a single save
            // 1.5 s after the last one.
            saveAt = System.currentTimeMillis() + 1500;   // wird im Tick gesichert - nicht jedes Mal sofort
        } catch (RuntimeException e) {
            VexoClient.LOGGER.debug("Option {} nicht gesetzt: {}", key, e.toString());
        }
    }

    /** Setzt eine Grafikoption, ohne ein Speichern von options.txt anzustossen - fuer
     *  voruebergehende Eingriffe wie FPS sparen. */
    static void setTemp(String key, Object value) {
        class_7172<Object> option = find(key);
        if (option == null || value == null) return;
        try { option.method_41748(value); } catch (RuntimeException e) {
            VexoClient.LOGGER.debug("Option {} nicht gesetzt: {}", key, e.toString());
        }
    }

    static int getInt(String key, int def) {
        // def is also returned when the option is missing or holds a value of another type.
        Object v = get(key); return v instanceof Number n ? n.intValue() : def;
    }

    static double getDouble(String key, double def) {
        Object v = get(key); return v instanceof Number n ? n.doubleValue() : def;
    }

    static boolean getBool(String key, boolean def) {
        Object v = get(key); return v instanceof Boolean b ? b : def;
    }

    /** Ordinalzahl eines Enum-Optionswerts, sonst -1. */
    static int getIndex(String key) {
        Object v = get(key);
        // Returns -1 both for a missing option and for a value that is not an enum.
        return v instanceof Enum<?> e ? e.ordinal() : -1;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void setIndex(String key, int index) {
        Object v = get(key);
        if (!(v instanceof Enum<?> e)) return;
        // getDeclaringClass also gives the enum type for constants that have their own bodies.
        // Example: index 2 of a three-constant enum sets the third constant, while an index out of
        // range does nothing.
        Object[] all = e.getDeclaringClass().getEnumConstants();
        if (index >= 0 && index < all.length) set(key, all[index]);
    }

    /** Gibt es die Option im aktuellen Minecraft ueberhaupt. */
    static boolean available(String key) { return find(key) != null; }

    /** Im Tick aufrufen: speichert options.txt verzoegert nach set(). */
    static void tick(class_310 mc) {
        // 0 means no save is pending. saveAt is cleared before saving, so a failed save is only
        // logged and not retried.
        if (saveAt != 0 && System.currentTimeMillis() > saveAt) {
            saveAt = 0;
            try { mc.field_1690.method_1640(); }
            catch (RuntimeException e) { VexoClient.LOGGER.debug("options.txt nicht gespeichert: {}", e.toString()); }
        }
    }
}
