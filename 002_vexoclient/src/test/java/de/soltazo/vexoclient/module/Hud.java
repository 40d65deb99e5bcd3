package de.soltazo.vexoclient.module;

import com.google.gson.Gson;

import de.soltazo.vexoclient.settings.Setting;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import standin.host.Loader;

/** Test aid: the mod started in a flat world, and what one frame of the HUD layers draws. */
final class Hud {
    private static final Map<Module, Boolean> DEFAULTS = new HashMap<>();
    private static final List<Setting<?>> CHANGED = new ArrayList<>();

    private Hud() {}

    /** Starts the client and the mod in the game dir, with no module key bound, and joins a flat world. */
    static class_310 start(Path game) {
        System.setProperty("standin.gameDir", game.toString());
        class_310 mc = Loader.start();
        // A test has no window: module keys are read straight from GLFW, which needs one.
        for (Module m : ModuleManager.MODULES) {
            DEFAULTS.put(m, m.enabled);
            for (Setting<?> s : m.settings()) if (s instanceof Setting.Key k) k.set(-1);
        }
        mc.standinJoinWorld(null);
        return mc;
    }

    /** A fresh flat world, and every module back to its starting state and options. */
    static void reset(class_310 mc) {
        DEFAULTS.forEach((m, on) -> m.setEnabled(mc, on));
        CHANGED.forEach(Setting::reset);
        CHANGED.clear();
        // Back on the title screen for a tick, as between two worlds in the game.
        mc.standinDisconnect();
        mc.standinTick();
        mc.standinJoinWorld(null);
    }

    static <T extends Module> T on(class_310 mc, T m) {
        m.setEnabled(mc, true);
        return m;
    }

    /** Sets a module option as the settings menu and the saved config do. */
    static void set(Module m, String id, Object value) {
        Setting<?> s = m.setting(id);
        CHANGED.add(s);
        s.fromJson(new Gson().toJsonTree(value));
    }

    /** The registered module of that class. */
    static <T extends Module> T get(Class<T> type) {
        for (Module m : ModuleManager.MODULES) if (type.isInstance(m)) return type.cast(m);
        throw new IllegalStateException(type.getSimpleName());
    }

    static void ticks(class_310 mc, int n) {
        for (int i = 0; i < n; i++) mc.standinTick();
    }

    /** What the module's own render draws this frame (the call the mod's HUD layer makes for it). */
    static Frame draw(class_310 mc, Module m) {
        Frame f = new Frame(mc);
        m.render(f, mc);
        return f;
    }

    /** One frame: the camera follows the player, then every HUD layer draws into a recording context. */
    static Frame frame(class_310 mc) {
        mc.field_1773.standinRenderWorld(0f);
        Frame f = new Frame(mc);
        HudElementRegistry.render(f, mc.method_61966());
        return f;
    }

    /** A draw context that also keeps every text and item drawn. */
    static final class Frame extends class_332 {
        final List<String> texts = new ArrayList<>();
        final List<class_1799> items = new ArrayList<>();
        private final int scale;

        Frame(class_310 mc) {
            super(new BufferedImage(mc.method_22683().method_4489(), mc.method_22683().method_4506(),
                    BufferedImage.TYPE_INT_ARGB), mc.method_22683().method_4495());
            scale = mc.method_22683().method_4495();
        }

        @Override
        public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
            StringBuilder sb = new StringBuilder();
            text.accept((i, style, cp) -> {
                sb.appendCodePoint(cp);
                return true;
            });
            texts.add(sb.toString());
            super.method_51430(font, text, x, y, color, shadow);
        }

        @Override
        public void method_51427(class_1799 stack, int x, int y) {
            if (stack != null && !stack.method_7960()) items.add(stack);
            super.method_51427(stack, x, y);
        }

        boolean shows(String part) {
            return texts.stream().anyMatch(t -> t.contains(part));
        }

        long count(String part) {
            return texts.stream().filter(t -> t.contains(part)).count();
        }

        /** The colour painted at a GUI point. */
        int pixel(int x, int y) {
            return standinImage().getRGB(x * scale, y * scale);
        }
    }
}
