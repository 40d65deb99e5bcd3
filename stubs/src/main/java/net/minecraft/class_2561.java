package net.minecraft;

import java.util.List;
import java.util.Optional;

/** Text: styled content with sibling texts appended. */
public interface class_2561 {
    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(new class_5250.Literal(text));
    }

    /** translatable */
    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** object: a sprite in the text, such as a player head; shown as a space here */
    static class_5250 method_74062(class_11885 contents) {
        return method_43470(" ");
    }

    /** getContent */
    class_7417 method_10851();

    /** getStyle */
    class_2583 method_10866();

    /** getSiblings */
    List<class_2561> method_10855();

    /** The whole text, siblings included, without styles. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((style, part) -> {
            sb.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }

    /** copy */
    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851());
        copy.method_10862(method_10866());
        for (class_2561 s : method_10855()) copy.method_10852(s);
        return copy;
    }

    /**
     * asOrderedText: a legacy '§' code in a part styles the characters after it there (a colour clears bold and
     * underline, 'r' goes back to the part's style) and is itself not shown
     */
    default class_5481 method_30937() {
        return visitor -> {
            int[] index = {0};
            return method_27658((style, part) -> {
                class_2583 s = style;
                for (int i = 0; i < part.length(); ) {
                    int cp = part.codePointAt(i);
                    if (cp == '\u00a7') {
                        class_124 f = i + 1 < part.length() ? class_124.standinByCode(part.charAt(i + 1)) : null;
                        if (f == class_124.field_1070) s = style;
                        else if (f != null) s = f.method_532() != null ? s.method_27707(f).method_10982(false).method_30938(false) : s.method_27707(f);
                        i += 2;
                        continue;
                    }
                    if (!visitor.accept(index[0]++, s, cp)) return Optional.of(Boolean.FALSE);
                    i += Character.charCount(cp);
                }
                return Optional.empty();
            }, class_2583.field_24360).isEmpty();
        };
    }

    /** visit: each part with its style (inheriting from its parents) until the visitor answers */
    default <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 parent) {
        class_2583 style = method_10866().method_27702(parent);
        Optional<T> r = visitor.accept(style, method_10851().standinString());
        if (r.isPresent()) return r;
        for (class_2561 s : method_10855()) {
            r = s.method_27658(visitor, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    /** StringVisitable.StyledVisitor */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
