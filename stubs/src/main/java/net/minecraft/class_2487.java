package net.minecraft;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/** NbtCompound: named NBT values; getters give Optional or a default when the key is missing or of another type. */
public final class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, because this is a LinkedHashMap where Minecraft's NbtCompound uses a
     * HashMap; it also stores a null value, where Minecraft's put throws IllegalArgumentException.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** A number, string or array value (the game's NbtInt, NbtString, NbtLongArray, ...). */
    record Value(byte type, Object value) implements class_2520 {
        @Override
        public byte method_10711() { return type; }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value v && v.type == type && Objects.deepEquals(v.value, value);
        }

        @Override
        public int hashCode() { return type * 31 + Arrays.deepHashCode(new Object[] {value}); }

        /**
         * Numbers and arrays print without Minecraft's SNBT type markers, such as the L suffix of
         * a long or the [I; prefix of an int array.
         */
        @Override
        public String toString() {
            return switch (value) {
                case byte[] a -> Arrays.toString(a);
                case int[] a -> Arrays.toString(a);
                case long[] a -> Arrays.toString(a);
                case String s -> '"' + s + '"';
                default -> value.toString();
            };
        }
    }

    @Override
    public byte method_10711() { return COMPOUND; }

    /** getKeys */
    public Set<String> method_10541() { return Collections.unmodifiableSet(entries.keySet()); }

    /** put: returns the previous value */
    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }

    /** putShort */
    public void method_10575(String key, short value) { entries.put(key, new Value(SHORT, value)); }

    /** putInt */
    public void method_10569(String key, int value) { entries.put(key, new Value(INT, value)); }

    /** putLong */
    public void method_10544(String key, long value) { entries.put(key, new Value(LONG, value)); }

    /** putString */
    public void method_10582(String key, String value) { entries.put(key, new Value(STRING, value)); }

    /** putByteArray */
    public void method_10570(String key, byte[] value) { entries.put(key, new Value(BYTE_ARRAY, value)); }

    /** putIntArray */
    public void method_10539(String key, int[] value) { entries.put(key, new Value(INT_ARRAY, value)); }

    /** putLongArray */
    public void method_10564(String key, long[] value) { entries.put(key, new Value(LONG_ARRAY, value)); }

    private <T> Optional<T> value(String key, Class<T> type) {
        return entries.get(key) instanceof Value v && type.isInstance(v.value()) ? Optional.of(type.cast(v.value())) : Optional.empty();
    }

    /** getInt: any number, as an int */
    public Optional<Integer> method_10550(String key) { return value(key, Number.class).map(Number::intValue); }

    /** getInt(key, default) */
    public int method_68083(String key, int fallback) { return method_10550(key).orElse(fallback); }

    /** getShort(key, default) */
    public short method_68565(String key, short fallback) { return value(key, Number.class).map(Number::shortValue).orElse(fallback); }

    /** getString */
    public Optional<String> method_10558(String key) { return value(key, String.class); }

    /** getString(key, default) */
    public String method_68564(String key, String fallback) { return method_10558(key).orElse(fallback); }

    /** getByteArray */
    public Optional<byte[]> method_10547(String key) { return value(key, byte[].class); }

    /** getLongArray */
    public Optional<long[]> method_10565(String key) { return value(key, long[].class); }

    /** getCompound */
    public Optional<class_2487> method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
    }

    /** getCompoundOrEmpty */
    public class_2487 method_68568(String key) { return method_10562(key).orElseGet(class_2487::new); }

    /** getList */
    public Optional<class_2499> method_10554(String key) {
        return entries.get(key) instanceof class_2499 l ? Optional.of(l) : Optional.empty();
    }

    /** getListOrEmpty */
    public class_2499 method_68569(String key) { return method_10554(key).orElseGet(class_2499::new); }

    Map<String, class_2520> entries() { return entries; }

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }

    @Override
    public int hashCode() { return entries.hashCode(); }

    /**
     * Prints in Java's map form {key=value}, not in the SNBT text {key:value} that Minecraft's
     * toString gives.
     */
    @Override
    public String toString() { return entries.toString(); }
}
