package net.minecraft;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SimpleOption: one game setting with its caption (the translatable option key), its value and
 * the values it allows; setValue refuses others, as the game's sliders and buttons do.
 */
public class class_7172<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleOption");

    private final class_2561 text;
    private final String saveKey;
    private final Predicate<T> valid;
    private final UnaryOperator<T> next;
    private final Function<String, T> parse;
    private final Function<T, String> shown;
    /** value */
    private T field_37868;

    private class_7172(String key, String saveKey, T value, Predicate<T> valid, UnaryOperator<T> next,
            Function<String, T> parse, Function<T, String> shown) {
        this.text = class_2561.method_43471(key);
        this.saveKey = saveKey;
        this.field_37868 = value;
        this.valid = valid;
        this.next = next;
        this.parse = parse;
        this.shown = shown;
    }

    /** An on/off option. */
    static class_7172<Boolean> standinBoolean(String key, String saveKey, boolean value) {
        // The value shows as fixed words here, where the game shows the translated on and off
        // texts.
        return new class_7172<>(key, saveKey, value, v -> v != null, v -> !v, Boolean::parseBoolean, v -> v ? "An" : "Aus");
    }

    /** A whole number from min to max; a click adds step and wraps round to min. */
    static class_7172<Integer> standinInt(String key, String saveKey, int min, int max, int step, int value) {
        return new class_7172<>(key, saveKey, value, v -> v != null && v >= min && v <= max,
                v -> v + step > max ? min : v + step, Integer::parseInt, String::valueOf);
    }

    /** A number from min to max; a click adds step and wraps round to min. */
    static class_7172<Double> standinDouble(String key, String saveKey, double min, double max, double step, double value) {
        return new class_7172<>(key, saveKey, value, v -> v != null && v >= min && v <= max,
                v -> v + step > max + 1e-9 ? min : Math.min(max, v + step), Double::parseDouble,
                v -> Math.round(v * 100) + " %");
    }

    /** One of an enum's constants; a click takes the next. */
    static <E extends Enum<E>> class_7172<E> standinEnum(String key, String saveKey, Class<E> type, E value) {
        E[] all = type.getEnumConstants();
        return new class_7172<>(key, saveKey, value, v -> v != null, v -> all[(v.ordinal() + 1) % all.length],
                s -> Enum.valueOf(type, s), Enum::name);
    }

    /** getValue */
    public T method_41753() { return field_37868; }

    /** setValue: a value the option doesn't allow is logged and left out */
    public void method_41748(T value) {
        // An illegal value keeps the current one here, while the game's setValue logs it and falls
        // back to the option's default value.
        if (!valid.test(value)) {
            LOGGER.error("Illegal option value {} for {}", value, text.getString());
            return;
        }
        field_37868 = value;
    }

    /** createWidget: a button "Caption: value" that moves the value on by one step per click */
    public class_339 method_18520(class_315 options, int x, int y, int width) {
        // Every option becomes a button that cycles on click here, where the game makes range
        // options into sliders.
        return class_4185.method_46430(label(), b -> {
            method_41748(next.apply(field_37868));
            b.method_25355(label());
        }).method_46434(x, y, width, 20).method_46431();
    }

    private class_2561 label() {
        return class_2561.method_43473().method_10852(text).method_27693(": " + shown.apply(field_37868));
    }

    /** The name in options.txt. */
    String standinSaveKey() { return saveKey; }

    /** The value as options.txt holds it. */
    String standinSaved() { return field_37868 instanceof Enum<?> e ? e.name() : String.valueOf(field_37868); }

    /** Takes the value from options.txt; a value that doesn't parse or isn't allowed keeps the current one. */
    void standinLoad(String saved) {
        try {
            method_41748(parse.apply(saved.trim()));
        } catch (RuntimeException e) {
            LOGGER.warn("Skipping bad option {}:{}", saveKey, saved);
        }
    }
}
