package net.minecraft;

/** TranslatableTextContent: a translation key with arguments. */
public final class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getKey */
    public String method_11022() { return key; }

    /** getArgs */
    public Object[] method_11023() { return args; }

    @Override
    public String standinString() {
        String pattern = class_2477.method_10517().method_4679(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
        try {
            // String.format takes more conversions than Minecraft's translations, which take only
            // %s, %n$s and %%.
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }
}
