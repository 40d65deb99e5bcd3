package de.soltazo.vexoclient;

import de.soltazo.vexoclient.gui.VexoToasts;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** What the player is shown: the chat's messages and the toasts waiting to be drawn, read for tests. */
public final class Seen {
    private Seen() {
    }

    /** The chat messages, oldest first. */
    public static List<String> chat(class_310 mc) {
        List<String> out = new ArrayList<>();
        for (Object line : (List<?>) field(mc.field_1705.method_1743(), "field_2061")) {
            out.add(0, ((class_303) line).comp_893().getString());
        }
        return out;
    }

    /** The last chat message, or "" without one. */
    public static String lastChat(class_310 mc) {
        List<String> all = chat(mc);
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    /** The toasts still shown, each as "title | text", oldest first. */
    public static List<String> toasts() {
        List<String> out = new ArrayList<>();
        List<?> all = (List<?>) field(null, VexoToasts.class, "TOASTS");
        synchronized (all) {
            for (Object t : all) out.add(component(t, "title") + " | " + component(t, "text"));
        }
        return out;
    }

    /** Forgets the toasts shown so far, as if they had run out. */
    public static void clearToasts() {
        List<?> all = (List<?>) field(null, VexoToasts.class, "TOASTS");
        synchronized (all) {
            all.clear();
        }
    }

    /** Whether a toast whose title starts with this text is shown. */
    public static boolean toast(String titleStart) {
        return toasts().stream().anyMatch(t -> t.startsWith(titleStart));
    }

    /** A draw context the size of the window that notes every text drawn, in order. */
    public static final class Drawn extends class_332 {
        public final List<String> texts = new ArrayList<>();

        public Drawn(class_310 mc) {
            super(new BufferedImage(mc.method_22683().method_4489(), mc.method_22683().method_4506(),
                    BufferedImage.TYPE_INT_ARGB), mc.method_22683().method_4495());
        }

        @Override
        public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
            texts.add(text.getString());
            super.method_51439(font, text, x, y, color, shadow);
        }

        @Override
        public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
            texts.add(text);
            super.method_51433(font, text, x, y, color, shadow);
        }
    }

    private static Object field(Object owner, String name) {
        return field(owner, owner.getClass(), name);
    }

    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object component(Object record, String name) {
        try {
            for (RecordComponent c : record.getClass().getRecordComponents()) {
                if (c.getName().equals(name)) {
                    c.getAccessor().setAccessible(true);
                    return c.getAccessor().invoke(record);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no " + name);
    }
}
