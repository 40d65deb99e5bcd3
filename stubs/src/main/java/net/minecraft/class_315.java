package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** GameOptions: the key bindings and settings, kept in options.txt in the game directory. */
public class class_315 {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameOptions");

    private static final class_304.class_11900 MOVEMENT = category("movement");
    private static final class_304.class_11900 GAMEPLAY = category("gameplay");
    private static final class_304.class_11900 INVENTORY = category("inventory");
    private static final class_304.class_11900 MULTIPLAYER = category("multiplayer");

    /** forwardKey */
    public final class_304 field_1894 = new class_304("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    /** leftKey */
    public final class_304 field_1913 = new class_304("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    /** backKey */
    public final class_304 field_1881 = new class_304("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    /** rightKey */
    public final class_304 field_1849 = new class_304("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    /** jumpKey */
    public final class_304 field_1903 = new class_304("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    /** sneakKey */
    public final class_304 field_1832 = new class_304("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    /** sprintKey */
    public final class_304 field_1867 = new class_304("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    /** inventoryKey */
    public final class_304 field_1822 = new class_304("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);
    /** swapHandsKey */
    public final class_304 field_1831 = new class_304("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY);
    /** dropKey */
    public final class_304 field_1869 = new class_304("key.drop", GLFW.GLFW_KEY_Q, INVENTORY);
    /** useKey */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    /** attackKey */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    /** pickItemKey */
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GAMEPLAY);
    /** chatKey */
    public final class_304 field_1890 = new class_304("key.chat", GLFW.GLFW_KEY_T, MULTIPLAYER);
    /** commandKey */
    public final class_304 field_1845 = new class_304("key.command", GLFW.GLFW_KEY_SLASH, MULTIPLAYER);
    /** playerListKey */
    public final class_304 field_1907 = new class_304("key.playerlist", GLFW.GLFW_KEY_TAB, MULTIPLAYER);
    /** hotbarKeys */
    public final class_304[] field_1852 = new class_304[9];
    /** allKeys: the game's bindings, then those the mods registered */
    public class_304[] field_1839;

    /** hudHidden */
    public boolean field_1842;
    /** smoothCameraEnabled */
    public boolean field_1914;
    /** resourcePacks: ids of the enabled packs */
    public List<String> field_1887 = new ArrayList<>();
    private class_5498 perspective = class_5498.field_26664;

    private final class_7172<Integer> viewDistance = class_7172.standinInt("options.renderDistance", "renderDistance", 2, 32, 1, 12);
    private final class_7172<Integer> simulationDistance = class_7172.standinInt("options.simulationDistance", "simulationDistance", 5, 32, 1, 12);
    private final class_7172<Integer> maxFps = class_7172.standinInt("options.framerateLimit", "maxFps", 10, 260, 10, 120);
    private final class_7172<Boolean> enableVsync = class_7172.standinBoolean("options.vsync", "enableVsync", true);
    private final class_7172<Integer> fov = class_7172.standinInt("options.fov", "fov", 30, 110, 5, 70);
    private final class_7172<Double> gamma = class_7172.standinDouble("options.gamma", "gamma", 0.0, 1.0, 0.1, 0.5);
    private final class_7172<Boolean> bobView = class_7172.standinBoolean("options.viewBobbing", "bobView", true);
    private final class_7172<class_4063> cloudRenderMode = class_7172.standinEnum("options.renderClouds", "renderClouds", class_4063.class, class_4063.FANCY);
    private final class_7172<class_4066> particles = class_7172.standinEnum("options.particles", "particles", class_4066.class, class_4066.ALL);
    private final class_7172<Boolean> ao = class_7172.standinBoolean("options.ao", "ao", true);
    private final class_7172<Boolean> entityShadows = class_7172.standinBoolean("options.entityShadows", "entityShadows", true);
    private final class_7172<Integer> biomeBlendRadius = class_7172.standinInt("options.biomeBlendRadius", "biomeBlendRadius", 0, 7, 1, 2);
    private final class_7172<Integer> mipmapLevels = class_7172.standinInt("options.mipmapLevels", "mipmapLevels", 0, 4, 1, 4);
    private final class_7172<Double> entityDistanceScaling = class_7172.standinDouble("options.entityDistanceScaling", "entityDistanceScaling", 0.5, 5.0, 0.25, 1.0);
    private final class_7172<Boolean> showSubtitles = class_7172.standinBoolean("options.showSubtitles", "showSubtitles", false);
    private final class_7172<Boolean> hideLightningFlashes = class_7172.standinBoolean("options.hideLightningFlashes", "hideLightningFlashes", false);
    private final class_7172<Double> damageTiltStrength = class_7172.standinDouble("options.damageTiltStrength", "damageTiltStrength", 0.0, 1.0, 0.25, 1.0);
    private final class_7172<Double> distortionEffectScale = class_7172.standinDouble("options.screenEffectScale", "screenEffectScale", 0.0, 1.0, 0.25, 1.0);
    private final class_7172<Double> textBackgroundOpacity = class_7172.standinDouble("options.accessibility.text_background_opacity", "textBackgroundOpacity", 0.0, 1.0, 0.1, 0.5);
    private final class_7172<Boolean> backgroundForChatOnly = class_7172.standinBoolean("options.accessibility.text_background", "backgroundForChatOnly", true);

    private final Path file;

    public class_315(class_310 client) {
        for (int i = 0; i < 9; i++) {
            field_1852[i] = new class_304("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, INVENTORY);
        }
        file = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        method_1636();
    }

    private static class_304.class_11900 category(String name) {
        return class_304.class_11900.method_74698(class_2960.method_60655("minecraft", name));
    }

    private List<class_7172<?>> options() {
        return List.of(viewDistance, simulationDistance, maxFps, enableVsync, fov, gamma, bobView, cloudRenderMode,
                particles, ao, entityShadows, biomeBlendRadius, mipmapLevels, entityDistanceScaling, showSubtitles,
                hideLightningFlashes, damageTiltStrength, distortionEffectScale, textBackgroundOpacity, backgroundForChatOnly);
    }

    /**
     * load: rebuilds allKeys from the game's bindings and the mods' (so the host calls it again
     * once the mods have registered theirs), then reads options.txt if there is one.
     */
    public void method_1636() {
        List<class_304> all = new ArrayList<>(List.of(field_1894, field_1913, field_1881, field_1849, field_1903,
                field_1832, field_1867, field_1822, field_1831, field_1869, field_1904, field_1886, field_1871,
                field_1890, field_1845, field_1907));
        all.addAll(List.of(field_1852));
        all.addAll(KeyBindingHelper.modKeys());
        field_1839 = all.toArray(new class_304[0]);
        if (!Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon <= 0) continue;
                String key = line.substring(0, colon), value = line.substring(colon + 1);
                if (key.equals("resourcePacks")) {
                    field_1887 = new ArrayList<>();
                    JsonParser.parseString(value).getAsJsonArray().forEach(e -> field_1887.add(e.getAsString()));
                }
                for (class_7172<?> o : options()) if (o.standinSaveKey().equals(key)) o.standinLoad(value);
                for (class_304 k : field_1839) {
                    if (key.equals("key_" + k.method_1431())) k.method_1422(class_3675.method_1440(value));
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Failed to load options", e);
        }
    }

    /** write: saves options.txt */
    public void method_1640() {
        // No version line is written, and loading reads the options as they stand. Minecraft's
        // GameOptions writes the game's data version first and uses it to upgrade older files when
        // loading.
        List<String> lines = new ArrayList<>();
        JsonArray packs = new JsonArray();
        field_1887.forEach(packs::add);
        lines.add("resourcePacks:" + packs);
        for (class_7172<?> o : options()) lines.add(o.standinSaveKey() + ":" + o.standinSaved());
        for (class_304 k : field_1839) lines.add("key_" + k.method_1431() + ":" + k.method_1428());
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Failed to save options", e);
        }
    }

    /** getPerspective */
    public class_5498 method_31044() { return perspective; }

    /** setPerspective */
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }

    /** getTextBackgroundOpacity: the fallback unless text backgrounds are set to show everywhere */
    public float method_19343(float fallbackOpacity) {
        return backgroundForChatOnly.method_41753() ? fallbackOpacity : textBackgroundOpacity.method_41753().floatValue();
    }

    /** getViewDistance */
    public class_7172<Integer> method_42503() { return viewDistance; }

    /** getSimulationDistance */
    public class_7172<Integer> method_42510() { return simulationDistance; }

    /** getFov */
    public class_7172<Integer> method_41808() { return fov; }

    /** getGamma */
    public class_7172<Double> method_42473() { return gamma; }

    /** getBobView */
    public class_7172<Boolean> method_42448() { return bobView; }

    /** getShowSubtitles */
    public class_7172<Boolean> method_42443() { return showSubtitles; }

    /** getHideLightningFlashes */
    public class_7172<Boolean> method_41784() { return hideLightningFlashes; }

    /** getDamageTiltStrength */
    public class_7172<Double> method_48974() { return damageTiltStrength; }

    /** getDistortionEffectScale */
    public class_7172<Double> method_42453() { return distortionEffectScale; }

    /** addResourcePackProfilesToManager: enables the packs of options.txt that the manager finds */
    public void method_1627(class_3283 manager) {
        manager.method_14445();
        manager.method_14447(field_1887);
    }

    /** refreshResourcePacks: takes the manager's enabled packs and saves them */
    public void method_49598(class_3283 manager) {
        // The built-in vanilla id is saved along with the rest, and nothing is reloaded here.
        // Minecraft's GameOptions leaves pinned packs out of this list and reloads the resources
        // when the list has changed.
        field_1887 = new ArrayList<>(manager.method_29210());
        method_1640();
    }

    /** getSyncedOptions: what the client tells the server (language, view distance, all skin parts shown) */
    public class_8791 method_53842() {
        // The language is always en_us and all seven skin parts are shown. Minecraft's GameOptions
        // takes these from the language and skin-part settings, and also sends the chat, main-hand
        // and other settings.
        return new class_8791("en_us", viewDistance.method_41753(), 0x7F);
    }
}
