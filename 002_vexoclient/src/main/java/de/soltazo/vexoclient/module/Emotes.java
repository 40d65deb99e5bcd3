/*
 * Runs the emote feature: it lists built-in emotes (positions in NAMES) and custom ones (indices
 * from 1000 up, resolved through CustomEmotes), sorts and pages them for the wheel, starts and
 * stops them, and poses player models each frame. The constructor stores the single instance in a
 * static field, and most static helpers read its settings or fall back to defaults while none
 * exists. play() and stop() change the running emote, announce it through RemoteEmotes and control
 * music and perspective. tick() advances movement smoothing and cancels the emote, while
 * applyPose, bodyTransform and applyRemote turn an index and elapsed seconds into limb angles via
 * animate and its helpers.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.gui.EmoteWheelScreen;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.RemoteEmotes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * One object of this class is expected: the constructor overwrites the static instance, so the
 * static accessors below always read the most recently constructed module.
 */
public final class Emotes extends FeatureModule {

    /**
     * Null until the constructor runs; every static accessor checks it and returns default values
     * (key 71, volume 0.7, wheel size 1) while it is null.
     */
    private static Emotes instance;

    /**
     * The position of a name is its built-in emote index, and key() uses the name itself as the
     * stored key. Favorites, recent entries and wheel slots saved in GlobalConfig therefore match
     * a built-in emote by this exact text, and indexOf searches this array to turn saved text back
     * into an index.
     */
    public static final String[] NAMES = {
        "Winken", "Tanzen", "Floss", "Klatschen", "Jubeln", "Hampelmann", "T-Pose", "Siegerpose",
        "Moonwalk", "Thriller", "Roboter", "Disco", "Schwerelos", "Pirouette", "Kick", "Konfetti", "Dab",
        "Verbeugen", "Salutieren", "Facepalm", "Meditieren", "Hasenhüpfer", "Luftgitarre", "Schattenboxen", "Sitzen",
        "Herz", "Schulterzucken", "Propeller", "Schwimmen", "Yoga", "Luftkuss", "Hula", "Zaubern", "Headbangen",
        "High-Five", "Griddy", "Running Man", "Pferdetanz", "Macarena", "Kniebeugen", "Rasenmäher",
        "L-Zeichen", "Stretching", "Trommeln", "Gähnen", "Hüpfseil", "Shuffle", "Komm her", "Umarmung", "Anime-Lauf",
        "Aufsteigen", "Da drüben!", "Notieren", "Trinken", "Handschlag", "Fußball-Tricks", "Anbeten", "V-Step",
        "Vibe-Tanz", "Snack essen", "Umfallen", "Wiederaufstehen", "Superheld", "Schläfrig",
        "Karte zeigen", "Willkommen", "Grübeln", "Golem-Gang", "Schneidersitz", "Schlittenfahrt", "Kuschelzeit",
        "Party", "Kürbis-Sprung", "Stinkesocke", "Fisch-Flop",
    };

    // Arm angles in degrees used to draw the wheel icon of each built-in emote
    private static final int[][] ICON = {
        {150, 8, 0, 0},
        {140, 100, 18, 0},
        {25, 25, 14, 14},
        {75, 75, 0, 0},
        {165, 165, 6, 6},
        {150, 150, 28, 28},
        {90, 90, 0, 0},
        {170, 20, 0, 0},
        {150, 35, 24, 4},
        {125, 55, 12, 0},
        {90, 20, 0, 0},
        {135, 10, 4, 18},
        {12, 12, 0, 0},
        {168, 168, 32, 0},
        {150, 60, 85, 0},
        {168, 168, 12, 12},
        {135, 120, 0, 0},
        {20, 20, 0, 0},
        {150, 5, 0, 0},
        {160, 8, 0, 0},
        {40, 40, 80, 80},
        {70, 70, 10, 10},
        {60, 100, 15, 15},
        {95, 60, 12, 6},
        {30, 30, 90, 90},
        {170, 170, 0, 0},
        {60, 60, 0, 0},
        {180, 0, 0, 0},
        {150, 150, 12, 12},
        {175, 175, 45, 0},
        {130, 20, 0, 0},
        {75, 75, 10, 6},
        {95, 95, 0, 0},
        {165, 30, 6, 6},
        {160, 10, 0, 0},
        {40, 40, 30, 0},
        {70, 110, 0, 40},
        {80, 80, 20, 0},
        {90, 90, 0, 0},
        {90, 90, 60, 60},
        {100, 20, 0, 0},
        {170, 10, 20, 0},
        {175, 175, 0, 0},
        {70, 70, 0, 0},
        {165, 165, 0, 0},
        {50, 50, 8, 8},
        {30, 30, 25, 0},
        {100, 10, 0, 0},
        {80, 80, 0, 0},
        {30, 30, 60, 20},
        {120, 120, 10, 10},
        {95, 10, 0, 0},
        {70, 60, 0, 0},
        {140, 10, 0, 0},
        {85, 10, 0, 0},
        {20, 20, 70, 0},
        {170, 170, 0, 0},
        {40, 40, 30, 30},
        {60, 60, 10, 0},
        {130, 10, 0, 0},
        {40, 40, 0, 0},
        {90, 90, 0, 0},
        {175, 10, 0, 0},
        {20, 20, 0, 0},
        {170, 10, 0, 0},
        {110, 110, 0, 0},
        {140, 60, 0, 0},
        {30, 30, 15, 15},
        {40, 40, 80, 80},
        {70, 70, 85, 85},
        {75, 75, 0, 0},
        {165, 165, 10, 10},
        {120, 120, 40, 40},
        {140, 100, 0, 0},
        {10, 10, 20, 20},
    };

    /**
     * Built-in indices that get special handling: MOONWALK has its own phase-driven animation,
     * LEAN, BOW and PIROUETTE also rotate the whole body in bodyTransform, and BOW and the others
     * are used in music and oneShot.
     */
    public static final int MOONWALK = 8, LEAN = 12, BOW = 17, PIROUETTE = 13, CONFETTI = 15;

    /**
     * The position in this array is the value stored in GlobalConfig.emoteSort; cycleSort wraps
     * around its length, and order() and pageCount treat value 4 as the user's own slot layout.
     */
    public static final String[] SORT_NAMES = {"Standard", "A-Z", "Zuletzt", "Favoriten", "Eigene"};

    /**
     * Returns the music track name for an emote index, or null when it has none. Built-in indices
     * use the switch below; custom indices reuse a built-in track only when that track belongs to
     * a looping emote.
     */
    public static String music(int index) {
        // custom emotes (index >= 1000) only get music that a looping built-in emote also uses
        if (index >= 1000) {
            // A custom index whose emote no longer exists gives an empty track name, which never
            // matches, so the result is null.
            CustomEmotes.Emote c = CustomEmotes.byIndex(index);
            String m = c == null ? "" : c.music();
            // Scans every built-in index and accepts the custom track only if some built-in emote
            // that is not oneShot uses the same name. For example, a custom emote with "disco"
            // matches index 11 and returns "disco", while "dab" only belongs to the one-shot index
            // 16, so the loop finds no match and returns null.
            for (int i = 0; i < NAMES.length; i++)
                if (!m.isEmpty() && m.equals(music(i)) && !Emotes.oneShot(i)) return m;
            return null;
        }
        // Several indices share one track name, so the same file serves more than one emote; every
        // index not listed, including 0, 3 to 7 and 24, has no music.
        return switch (index) {
            case 1 -> "tanzen";
            case 2 -> "floss";
            case MOONWALK -> "moonwalk";
            case 9 -> "thriller";
            case 10 -> "roboter";
            case 11 -> "disco";
            case LEAN -> "schwerelos";
            case PIROUETTE -> "pirouette";
            case 14 -> "kick";
            case CONFETTI -> "konfetti";
            case 16 -> "dab";
            case BOW -> "verbeugen";
            case 18 -> "salut";
            case 19 -> "facepalm";
            case 20 -> "meditieren";
            case 21 -> "hasen";
            case 22 -> "luftgitarre";
            case 23 -> "boxen";
            case 25 -> "herz";
            case 26 -> "zucken";
            case 27 -> "propeller";
            // These later emotes have no track of their own and borrow tracks already used by the
            // emotes above.
            case 35, 46 -> "disco";
            case 36, 37 -> "tanzen";
            case 38 -> "floss";
            case 43 -> "luftgitarre";
            case 45 -> "hasen";
            case 49 -> "tanzen";
            case 57, 58 -> "disco";
            case 67 -> "roboter";
            case 71 -> "disco";
            default -> null;
        };
    }

    /**
     * One-shot emotes are indices 16 to 19, 25 and 26; custom indices are never one-shot because
     * none of them equals these values.
     */
    public static boolean oneShot(int index) {
        return index == 16 || index == BOW || index == 18 || index == 19
            || index == 25 || index == 26;
    }

    /**
     * True only for a built-in index that has a track and loops, or for a custom index that
     * music() accepted. For example, index 17 has the track "verbeugen" but is one-shot, so this
     * is false.
     */
    public static boolean hasMusic(int index) {
        return music(index) != null && !oneShot(index);
    }

    /**
     * Bow weight from 0 to 1 over a 2.6-second cycle: it rises during 0 to 0.5 s, holds at 1 until
     * 1.4 s, falls until 1.9 s and rests at 0 until the cycle restarts. At t = 0.25, c = 0.25 and
     * x = 0.5. At t = 1.65, x = 1 - 0.25/0.5 = 0.5.
     */
    public static float bow(float t) {
        float c = t % 2.6f, x;
        if (c < 0.5f) x = c / 0.5f;
        else if (c < 1.4f) x = 1f;
        else if (c < 1.9f) x = 1f - (c - 1.4f) / 0.5f;
        else x = 0f;
        // Smoothstep, so each rise and fall starts and ends with zero slope; x = 0.5 gives 0.25 *
        // 2 = 0.5, x = 0.25 gives 0.15625.
        return x * x * (3f - 2f * x);
    }

    /**
     * Display name for the wheel and for A-Z sorting; an unknown custom index or an out-of-range
     * built-in index shows "?".
     */
    public static String name(int index) {
        if (index >= 1000) {
            CustomEmotes.Emote c = CustomEmotes.byIndex(index);
            return c == null ? "?" : c.name();
        }
        return index >= 0 && index < NAMES.length ? NAMES[index] : "?";
    }

    /**
     * Key stored in config lists: the display name for built-in emotes, "custom:" plus the emote
     * id for custom ones, or an empty string if the custom emote no longer exists. Built-in
     * indices are used directly as array positions here, without the range check that name() has.
     */
    public static String key(int index) {
        if (index >= 1000) {
            CustomEmotes.Emote c = CustomEmotes.byIndex(index);
            return c == null ? "" : "custom:" + c.id();
        }
        return NAMES[index];
    }

    /**
     * Shared result of all(); it is rebuilt only when its length no longer matches the number of
     * built-in plus custom emotes.
     */
    private static int[] allCache;

    /**
     * Lists every emote index, built-in first and then custom ones numbered from 1000. With 75
     * names and 3 custom emotes it returns 0..74 followed by 1000, 1001, 1002. The same array
     * object is returned on later calls, so callers share it.
     */
    public static int[] all() {
        int n = CustomEmotes.count();
        // The cache check compares lengths only, so a change in custom emotes that keeps their
        // count the same reuses the old array; this is harmless because custom indices depend only
        // on their position.
        if (allCache != null && allCache.length == NAMES.length + n) return allCache;
        int[] out = new int[NAMES.length + n];
        for (int i = 0; i < NAMES.length; i++) out[i] = i;
        for (int i = 0; i < n; i++) out[NAMES.length + i] = 1000 + i;
        return allCache = out;
    }

    public static boolean isCustom(int index) {
        return index >= 1000;
    }

    /**
     * Turns a stored key back into an index, returning -1 when nothing matches. Keys starting with
     * "custom:" go to CustomEmotes with the 7-character prefix removed; any other text, including
     * null, is compared with the built-in names.
     */
    public static int indexOf(String name) {
        if (name != null && name.startsWith("custom:"))
            return CustomEmotes.indexOfId(name.substring(7));
        for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equals(name)) return i;
        return -1;
    }

    /**
     * Builds the wheel layout used by sort mode 4: one entry per configured slot, holding the
     * resolved index or -1 for an empty or unresolvable slot.
     */
    public static int[] slotOrder() {
        int[] out = new int[GlobalConfig.emoteSlots.length];
        Set<Integer> used = new HashSet<>();
        for (int i = 0; i < out.length; i++) {
            out[i] = indexOf(GlobalConfig.emoteSlots[i]);
            // The set records -1 as well as real indices; this does no harm because the fill loop
            // below only asks about custom indices.
            used.add(out[i]);
        }
        // custom emotes not placed anywhere fill the first empty slots
        for (int c = 0; c < CustomEmotes.count(); c++) {
            int idx = 1000 + c;
            if (used.contains(idx)) continue;
            // A custom emote only takes a slot whose config text is empty, so a slot naming a
            // deleted emote stays -1 instead of being reused. For example, slots {"Winken", "",
            // "Gone", ""} with two unplaced custom emotes give {0, 1000, -1, 1001}. Custom emotes
            // left over once all empty slots are taken are not placed.
            for (int i = 0; i < out.length; i++) if (out[i] < 0 && GlobalConfig.emoteSlots[i].isEmpty()) { out[i] = idx; break; }
        }
        return out;
    }

    /**
     * Order of emotes on the wheel for the current sort mode. Mode 4 returns the slot layout,
     * which can contain -1 gaps; modes 1 to 3 sort a copy of all(), and mode 0 or any unknown
     * value keeps all() order.
     */
    public static int[] order() {
        if (GlobalConfig.emoteSort == 4) return slotOrder();
        List<Integer> list = new ArrayList<>();
        for (int i : all()) list.add(i);
        int n = list.size();
        switch (GlobalConfig.emoteSort) {
            case 1 -> list.sort((a, b) -> name(a).compareToIgnoreCase(name(b)));
            case 2 -> list.sort((a, b) -> {
                // Position in the recent list decides; emotes never played get Integer.MAX_VALUE
                // and go last, and ties fall back to index order so built-in emotes stay ahead of
                // custom ones.
                int ra = GlobalConfig.emoteRecent.indexOf(key(a)), rb = GlobalConfig.emoteRecent.indexOf(key(b));
                ra = ra < 0 ? Integer.MAX_VALUE : ra; rb = rb < 0 ? Integer.MAX_VALUE : rb;
                return ra != rb ? Integer.compare(ra, rb) : Integer.compare(a, b);
            });
            case 3 -> list.sort((a, b) -> {
                // Favorites get rank 0 and all others rank 1, so favorites come first, each group
                // keeping index order.
                int fa = GlobalConfig.emoteFavs.contains(key(a)) ? 0 : 1;
                int fb = GlobalConfig.emoteFavs.contains(key(b)) ? 0 : 1;
                return fa != fb ? Integer.compare(fa, fb) : Integer.compare(a, b);
            });
            default -> {}
        }
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = list.get(i);
        return out;
    }

    /**
     * Number of wheel pages of PAGE_SIZE entries, never less than 1.
     */
    public static int pageCount() {
        if (GlobalConfig.emoteSort == 4) {
            int last = -1;
            int[] o = slotOrder();
            for (int i = 0; i < o.length; i++) if (o[i] >= 0) last = i;
            // In slot mode the pages reach the last filled slot. If that slot is 11, 11 / 8 + 1 =
            // 2 pages; if no slot is filled, last is -1, integer division gives 0, and the result
            // is 1.
            return Math.max(1, last / PAGE_SIZE + 1);
        }
        // Ceiling division over all emotes: 75 entries give (75 + 7) / 8 = 10 pages.
        return Math.max(1, (all().length + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * Entries per wheel page; pageCount divides by this value.
     */
    public static final int PAGE_SIZE = 8;

    public static boolean isFavorite(int index) {
        return GlobalConfig.emoteFavs.contains(key(index));
    }

    public static void toggleFavorite(int index) {
        String k = key(index);
        // remove reports whether the key was present, so a single call either removes an existing
        // favorite or adds a new one; the config is saved after each toggle.
        if (!GlobalConfig.emoteFavs.remove(k)) GlobalConfig.emoteFavs.add(k);
        ConfigManager.save();
    }

    public static void cycleSort() {
        // Steps through the five sort modes and wraps from 4 back to 0, saving at once.
        GlobalConfig.emoteSort = (GlobalConfig.emoteSort + 1) % SORT_NAMES.length;
        ConfigManager.save();
    }

    /**
     * Remote music plays only when both the music toggle and the remote music toggle are on; with
     * no module it is allowed.
     */
    public static boolean remoteMusic() { return instance == null || (instance.music && instance.remoteMusic); }

    /**
     * Clamps again to the slider range 0.7 to 1.3, so a value outside that range read from config
     * cannot size the wheel beyond it.
     */
    public static float wheelSize() { return instance == null ? 1f : Math.max(0.7f, Math.min(1.3f, instance.wheelSize)); }

    public static float musicVolume() { return instance == null ? 0.7f : instance.musicVolume; }

    /**
     * Key code that opens the wheel; 71 is the same default that the key field starts with.
     */
    public static int key() {
        return instance == null ? 71 : instance.key;
    }

    public static boolean pickOnRelease() {
        return instance == null || instance.pickOnRelease;
    }

    /**
     * Four arm angles in degrees for the wheel icon, each 0 to 180. Custom emotes derive them from
     * their first keyframe, and a missing custom emote gets a fixed fallback pose.
     */
    public static int[] icon(int index) {
        if (index >= 1000) {
            CustomEmotes.Emote c = CustomEmotes.byIndex(index);
            if (c != null) {
                // Takes values 8, 11, 14 and 17 of the first keyframe; iconAngle uses the absolute
                // value, so the sign flips on 11 and 17 do not change the result.
                float[] v = c.keys().get(0).v();
                return new int[] {iconAngle(v[8]), iconAngle(-v[11]), iconAngle(v[14]), iconAngle(-v[17])};
            }
            return new int[] {150, 30, 10, 0};
        }
        // floorMod keeps any built-in index inside the table, even a negative one.
        return ICON[Math.floorMod(index, ICON.length)];
    }

    /**
     * Rounds the magnitude and clamps it to 0..180; for example -200.6 becomes 201, then 180.
     */
    private static int iconAngle(float zDeg) {
        return Math.max(0, Math.min(180, Math.round(Math.abs(zDeg))));
    }

    /**
     * Index of the running emote, or -1 when idle or when the module is disabled, even if an emote
     * index is still stored.
     */
    public static int current() {
        Emotes e = instance;
        return e != null && e.enabled ? e.current : -1;
    }

    /**
     * Elapsed emote seconds scaled by speed, or 0 when nothing is playing; unlike current(), this
     * does not check the enabled flag.
     */
    public static float currentTime() { Emotes e = instance; return e != null && e.current >= 0 ? e.elapsed() : 0f; }

    /**
     * Built-in emote previewed on the own player, or -1; together with its start time it drives
     * the first branch of applyPose.
     */
    private static int previewBuiltin = -1;
    private static long previewBuiltinStart;
    /**
     * Start time in nanoseconds of the custom emote preview, passed in by the caller so that
     * several views can share one timeline.
     */
    private static long previewStart;
    /**
     * Index of the High-Five emote; comboTick only reacts while both players run this index.
     */
    public static final int HIGH_FIVE = 34;
    /**
     * Indices outside the built-in range switch the preview off. The start time resets only when
     * the previewed index changes, so repeated calls with the same index keep the animation
     * running instead of restarting it.
     */
    public static void previewBuiltin(int index) {
        int next = index >= 0 && index < NAMES.length ? index : -1;
        if (next != previewBuiltin) { previewBuiltin = next; previewBuiltinStart = System.nanoTime(); }
    }
    /**
     * A custom preview takes priority over a built-in one in applyPose; passing null removes it.
     */
    public static void preview(CustomEmotes.Emote e, long startNanos) { previewEmote = e; previewStart = startNanos; }
    private static CustomEmotes.Emote previewEmote;

    /**
     * Entity id of the own player, or Integer.MIN_VALUE when there is none.
     */
    private static int ownId() {
        class_746 p = class_310.method_1551().field_1724;
        return p == null ? Integer.MIN_VALUE : p.method_5628();
    }

    public static boolean activeFor(int entityId) {
        // With a preview set and the id belonging to the own player, the answer is true regardless
        // of the module state. Otherwise the id must still be the own player's, and the module
        // must be enabled and running an emote.
        if ((previewEmote == null && previewBuiltin < 0) || ownId() != entityId) { Emotes e0 = instance; if (e0 == null || !e0.enabled || e0.current < 0) return false; class_746 p = class_310.method_1551().field_1724; return p != null && p.method_5628() == entityId; }
        return true;
    }

    /**
     * Starts the emote at index, or stops it if the same index is already running, so picking the
     * running emote again works as a toggle. Does nothing without a module or a player.
     */
    public static void play(int index) {
        Emotes e = instance;
        class_310 mc = class_310.method_1551();
        if (e == null || mc.field_1724 == null) return;
        if (e.current == index) { e.stop(mc); return; }
        boolean wasIdle = e.current < 0;
        e.current = index;
        // Every timer and moonwalk state is reset, so a new emote starts its blend-in from zero
        // and its moonwalk phase from the first frame.
        e.startNanos = System.nanoTime();
        e.startTicks = 0;
        e.moonPhase = 0f;
        e.moonLast = 0L;
        e.moveAmt = 0f;
        // Moves the key to the front of the recent list and trims the tail. With 75 built-in names
        // the list holds at most 91 keys, so sort mode 2 knows every built-in emote plus some
        // custom ones.
        GlobalConfig.emoteRecent.remove(key(index));
        GlobalConfig.emoteRecent.add(0, key(index));
        while (GlobalConfig.emoteRecent.size() > NAMES.length + 16)
            GlobalConfig.emoteRecent.remove(GlobalConfig.emoteRecent.size() - 1);
        CustomEmotes.Emote ce = CustomEmotes.byIndex(index);
        // join a nearby player's running emote in sync
        float join = ce == null ? RemoteEmotes.joinPhase(mc, index) : -1f;
        // Backdates the start so the emote begins at the phase RemoteEmotes reported for a nearby
        // player; a phase of 1.5 sets the start 1.5 seconds of real time in the past. Custom
        // emotes never join, since join is fixed at -1 for them.
        if (join > 0f) e.startNanos = System.nanoTime() - (long) (join * 1e9f);
        // The broadcast matches how the emote began: the full custom emote, the built-in index
        // with the shared phase, or the plain index.
        if (ce != null) RemoteEmotes.sendCustom(ce, e.speed);
        else if (join > 0f) RemoteEmotes.send(index, e.speed, join);
        else RemoteEmotes.send(index, e.speed);
        if (e.music) EmoteMusic.start(index, e.musicVolume);
        else EmoteMusic.stop();
        // The perspective switches only when the emote starts from idle and the current
        // perspective is field_26664. The old value is saved so stop() can restore it; switching
        // between emotes keeps the saved value from the first start.
        if (wasIdle && e.thirdPerson && mc.field_1690.method_31044() == class_5498.field_26664) {
            e.savedPerspective = class_5498.field_26664;
            mc.field_1690.method_31043(class_5498.field_26666);
        }
    }

    /**
     * Ends the running emote, tells RemoteEmotes with index -1 only if something was playing,
     * stops music and hands the perspective back.
     */
    private void stop(class_310 mc) {
        if (current >= 0) RemoteEmotes.send(-1, speed);
        current = -1;
        EmoteMusic.stop();
        // The saved perspective returns only while the emote perspective is still active, so a
        // perspective the player picked during the emote is kept; the saved value is cleared in
        // either case.
        if (savedPerspective != null) {
            if (mc.field_1690.method_31044() == class_5498.field_26666)
                mc.field_1690.method_31043(savedPerspective);
            savedPerspective = null;
        }
    }

    /**
     * UUIDs of players already greeted during the current High-Five; comboTick empties it whenever
     * another emote or none is running, so a later High-Five can greet the same player again.
     */
    private final Set<UUID> highFived = new HashSet<>();
    /**
     * Half of pi as a float, used as the 90-degree step in ROBOT_POSES.
     */
    private static final float QUARTER = 1.5707964F;

    /**
     * Every tick, while the own player runs HIGH_FIVE, greets each other player who also runs
     * HIGH_FIVE according to RemoteEmotes. Each player is greeted at most once per High-Five, with
     * particles and a message.
     */
    private void comboTick(class_310 mc, class_746 p) {
        if (current != HIGH_FIVE) {
            highFived.clear();
            return;
        }
        for (class_742 o : mc.field_1687.method_18456()) {
            // Skips the own player, anyone whose method_5858 value from the own player exceeds
            // 9.0, and anyone already greeted.
            if (o == p || p.method_5858(o) > 9.0 || highFived.contains(o.method_5667())) continue;
            RemoteEmotes.Remote r = RemoteEmotes.get(o.method_5667());
            if (r == null || r.emote() != HIGH_FIVE) continue;
            highFived.add(o.method_5667());
            // The effect is centred between both players horizontally and starts 1.6 above the
            // higher of the two.
            double x = (p.method_23317() + o.method_23317()) / 2.0;
            double y = Math.max(p.method_23318(), o.method_23318()) + 1.6;
            double z = (p.method_23321() + o.method_23321()) / 2.0;
            // spiral of particles between both players
            for (int i = 0; i < 10; i++) {
                // Ten particles at steps of 36 degrees on a circle of radius 0.4, each one 0.2
                // higher than the last, so the spiral climbs 1.8 in one turn.
                double a = i / 10.0 * Math.PI * 2.0;
                mc.field_1687.method_8466(class_2398.field_11211, false, true, x + Math.cos(a) * 0.4,
                    y + 0.2 * i, z + Math.sin(a) * 0.4, 0.0, 0.05, 0.0);
            }
            // The message starts with a section-sign color code and names the other player; the
            // second argument is passed as true.
            p.method_7353(class_2561.method_43470("\u00a7d\u270b High-Five mit " + o.method_5477().getString() + "!"), true);
        }
    }

    /**
     * Setting values bound through the lambdas in the constructor; their initial values match the
     * defaults that the static accessors return when no module exists.
     */
    private int key = 71;
    private boolean pickOnRelease = true;
    private boolean thirdPerson = true;
    private boolean cancelOnMove = true;
    private float speed = 1f;
    private float duration = 0f;
    private boolean music = true;
    private float musicVolume = 0.7f;
    private boolean remoteMusic = true;
    private float wheelSize = 1f;

    /**
     * Tracks the wheel key between ticks; tick() opens the wheel when pressed() reports a press.
     */
    private final KeyPoll poll = new KeyPoll();
    /**
     * Running emote index, -1 when idle; built-in values are positions in NAMES and custom values
     * start at 1000.
     */
    private int current = -1;
    private long startNanos;
    /**
     * Ticks since the emote started; shouldCancel ignores movement until this reaches 3.
     */
    private int startTicks;
    /**
     * Perspective to restore in stop(), or null when play() did not switch it.
     */
    private class_5498 savedPerspective;
    /**
     * Moonwalk step phase in radians, advanced per rendered frame in applyPose; moonLast holds the
     * previous frame time, and 0 there marks the first frame.
     */
    private float moonPhase;
    private long moonLast;
    /**
     * Smoothed horizontal speed from 0 to 1, updated each tick; it speeds up and widens the
     * moonwalk steps.
     */
    private float moveAmt;

    /**
     * Sets up the module and publishes it as the static instance before adding settings; each
     * setting reads and writes a field through a getter and setter lambda.
     */
    Emotes() {
        super("emotes", "Emotes");
        instance = this;
        addSetting(Setting.key("key", "Emote-Taste (halten)", () -> key, v -> key = v));
        addSetting(Setting.toggle("release", "Beim Loslassen der Taste auswaehlen", () -> pickOnRelease, v -> pickOnRelease = v));
        addSetting(Setting.toggle("third", "Dritte-Person-Ansicht (von vorne) beim Emote", () -> thirdPerson, v -> thirdPerson = v));
        addSetting(Setting.toggle("cancel", "Bei Bewegung abbrechen", () -> cancelOnMove, v -> cancelOnMove = v));
        // Speed multiplies the elapsed time in elapsed(), so it scales both animation speed and
        // the duration limit.
        addSetting(Setting.slider("speed", "Tempo", 0.5f, 2.0f, 0.1f, "x", () -> speed, v -> speed = v));
        // A duration of 0 means no limit; shouldCancel checks it only when it is positive.
        addSetting(Setting.slider("duration", "Dauer in Sekunden (0 = endlos)", 0f, 30f, 1f, "s", () -> duration, v -> duration = v));
        // Turning music off also stops a track that is already playing instead of waiting for the
        // next emote; the remote music toggle below does the same for other players' music.
        addSetting(Setting.toggle("music", "Musik und Sounds bei Emotes", () -> music, v -> { music = v; if (!v) EmoteMusic.stop(); }));
        addSetting(Setting.toggle("remotemusic", "Musik auch bei anderen Spielern hören", () -> remoteMusic, v -> { remoteMusic = v; if (!v) EmoteMusic.stopRemote(); }));
        addSetting(Setting.slider("musicvol", "Musik-Lautstärke", 0f, 1f, 0.05f, "", () -> musicVolume, v -> musicVolume = v));
        addSetting(Setting.slider("wheelsize", "Größe des Emote-Rads", 0.7f, 1.3f, 0.05f, "x", () -> wheelSize, v -> wheelSize = v));
    }

    /**
     * Per-tick logic: reset when there is no player or world, the High-Five check, stopping on
     * disable, movement smoothing and cancel checks, then opening the wheel when the key is
     * pressed.
     */
    @Override
    public void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        // Without a player or world nothing is broadcast and the perspective is not restored; the
        // saved value is dropped so a later emote saves a fresh one.
        if (p == null || mc.field_1687 == null) {
            if (current >= 0) EmoteMusic.stop();
            current = -1;
            savedPerspective = null;
            return;
        }
        // Runs before the enabled check, so the greeted set is also emptied on the tick after a
        // disable stops the emote.
        comboTick(mc, p);
        if (!enabled) {
            if (current >= 0) stop(mc);
            return;
        }

        if (current >= 0) {
            startTicks++;
            double vx = p.method_18798().field_1352, vz = p.method_18798().field_1350;
            // Horizontal speed divided by 0.2 and capped at 1, so 0.1 gives 0.5. moveAmt then
            // moves 35 percent of the way toward it each tick: from 0 at full speed it goes 0.35,
            // 0.5775, 0.725.
            float sp = (float) Math.min(1.0, Math.sqrt(vx * vx + vz * vz) / 0.2);
            moveAmt += (sp - moveAmt) * 0.35f;
            if (shouldCancel(mc, p)) stop(mc);
        }
        // The wheel opens only when no other screen is open, the key press is reported and the
        // player passes method_5805.
        if (mc.field_1755 == null && poll.pressed(mc, key) && p.method_5805()) {
            mc.method_1507(new EmoteWheelScreen());
        }
    }

    /**
     * Decides whether the running emote ends this tick. The duration limit, a positive field_6235
     * and failing method_5805 always end it; movement keys end it only when movement cancelling is
     * on and the grace period is over.
     */
    private boolean shouldCancel(class_310 mc, class_746 p) {
        // elapsed() is scaled by speed, so at speed 2 a 10-second duration ends after 5 real
        // seconds.
        if (duration > 0 && elapsed() > duration) return true;
        if (p.field_6235 > 0 || !p.method_5805()) return true;
        // startTicks is raised before this check, so ticks 1 and 2 of the emote ignore movement
        // and the third tick checks it.
        if (!cancelOnMove || startTicks < 3) return false;
        class_315 o = mc.field_1690;
        // the moonwalk moves the player on purpose, so only jump and sneak cancel it
        if (current == MOONWALK) {
            return o.field_1903.method_1434() || o.field_1832.method_1434();
        }
        // Any of six key bindings held, or failing method_24828, ends all other emotes.
        return o.field_1894.method_1434() || o.field_1881.method_1434() || o.field_1913.method_1434()
            || o.field_1849.method_1434() || o.field_1903.method_1434() || o.field_1832.method_1434()
            || !p.method_24828();
    }

    /**
     * Disabling the module stops a running emote at once, restoring perspective and telling
     * RemoteEmotes.
     */
    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!nowEnabled && current >= 0) stop(mc);
    }

    /**
     * Real seconds since startNanos times the speed setting; at speed 0.5 two real seconds give
     * 1.0.
     */
    private float elapsed() {
        return (System.nanoTime() - startNanos) / 1e9f * speed;
    }

    /**
     * Poses the model for the own player. A built-in preview with no custom preview comes first,
     * then a custom preview, then the running emote; only one applies per call.
     */
    public static void applyPose(class_572<?> m) {
        if (previewBuiltin >= 0 && previewEmote == null) {
            // Preview time ignores the speed setting, and the blend rises linearly to 1 over 0.25
            // seconds instead of using easeIn.
            float pt = (System.nanoTime() - previewBuiltinStart) / 1e9f;
            if (previewBuiltin == MOONWALK) moonwalk(m, pt * 5.2f, 1f, 0f);
            else animate(previewBuiltin, m, pt, Math.min(1f, pt / 0.25f));
            return;
        }
        if (previewEmote != null) {
            CustomEmotes.apply(m, previewEmote, (System.nanoTime() - previewStart) / 1e9f, 1f);
            return;
        }
        Emotes e = instance;
        if (e == null || e.current < 0) return;
        float t = e.elapsed();
        // easeIn gives a blend weight that slightly overshoots 1 during the first 0.35 seconds;
        // every pose call below lerps by it.
        float k = easeIn(t);
        if (e.current >= 1000) {
            CustomEmotes.Emote c = CustomEmotes.byIndex(e.current);
            if (c != null) CustomEmotes.apply(m, c, t, k);
            return;
        }
        if (e.current == MOONWALK) {
            // step speed follows the actual movement speed
            long now = System.nanoTime();
            // The first frame after play() has moonLast 0 and adds no phase. Gaps are capped at
            // 0.1 seconds, so a frame stall cannot make the legs jump.
            float dt = e.moonLast == 0 ? 0f : Math.min(0.1f, (now - e.moonLast) / 1e9f);
            e.moonLast = now;
            // Phase speed in radians per second is 5.2 when standing and up to 9.7 at full
            // movement, times the speed setting.
            e.moonPhase += dt * (5.2f + 4.5f * e.moveAmt) * e.speed;
            moonwalk(m, e.moonPhase, k, e.moveAmt);
            return;
        }
        animate(e.current, m, t, k);
    }

    // Whole-body rotation {pitch, yaw} in degrees for the given entity, or null if none
    public static float[] bodyTransform(int entityId) {
        Emotes e = instance;
        int index; float t;
        // Own emotes use the local module; any other entity is looked up in RemoteEmotes by UUID,
        // and no entry means no body rotation.
        if (activeFor(entityId)) { index = e.current; t = e.elapsed(); }
        else { RemoteEmotes.Remote r = RemoteEmotes.get(CosmeticsManager.uuidOf(entityId)); if (r == null) return null; index = r.emote(); t = r.elapsed(); }
        // Leans forward to 40 degrees over 0.8 seconds with smoothstep; at t = 0.4, x = 0.5 and
        // the pitch is 20.
        if (index == LEAN) {
            float x = Math.min(1f, t / 0.8f);
            x = x * x * (3f - 2f * x);
            return new float[] {40f * x, 0f};
        }
        // The bow pitch follows the same bow() weight that animate uses for the arms, peaking at
        // 38 degrees.
        if (index == BOW) return new float[] {38f * bow(t), 0f};
        // Index 60 stays upright for 0.6 seconds, then tips to -90 over 0.5 seconds with a
        // quadratic ease; at t = 0.85, x = 0.25 and the pitch is -22.5.
        if (index == 60) {
            float x = Math.max(0f, Math.min(1f, (t - 0.6f) / 0.5f)); x *= x;
            return new float[] {-90f * x, 0f};
        }
        // Index 61 starts at -90 and after 0.6 seconds rises back to 0 over 2.2 seconds, mirroring
        // index 60.
        if (index == 61) {
            float x = Math.max(0f, Math.min(1f, (t - 0.6f) / 2.2f));
            x = x * x * (3f - 2f * x);
            return new float[] {-90f * (1f - x), 0f};
        }
        // Linear tilt to 75 degrees over 0.5 seconds, then held.
        if (index == 62) return new float[] {75f * Math.min(1f, t / 0.5f), 0f};
        // Held near -85 degrees with a 6-degree wobble at 14 radians per second.
        if (index == 74) return new float[] {-85f + 6f * (float) Math.sin(t * 14f), 0f};
        if (index == 49) return new float[] {28f * Math.min(1f, t / 0.4f), 0f};
        // Pitch only during the positive half of each sine wave, about 1.2 seconds down and 1.2
        // seconds upright.
        if (index == 56) return new float[] {55f * Math.max(0f, (float) Math.sin(t * 2.6f)), 0f};
        // Continuous yaw of 40 degrees per second, one full turn every 9 seconds.
        if (index == 50) return new float[] {0f, (t * 40f) % 360f};
        // In each 2.4-second cycle, two full turns (720 degrees) with smoothstep over the first
        // 1.1 seconds; at c = 0.55 the yaw is 360. The remaining 1.3 seconds fall through to null,
        // with no body rotation.
        if (index == PIROUETTE) {
            float c = t % 2.4f;
            if (c < 1.1f) {
                float x = c / 1.1f; x = x * x * (3f - 2f * x);
                return new float[] {0f, 720f * x};
            }
        }
        return null;
    }

    /**
     * Overload for remote players. Index 50 means the given custom emote is drawn, and only when
     * it is present and GlobalConfig.showCustomEmotes is on; otherwise nothing is drawn for 50.
     * All other indices go to the built-in overload.
     */
    public static void applyRemote(class_572<?> m, int index, float t, CustomEmotes.Emote custom) {
        if (index == 50) {
            if (custom != null && GlobalConfig.showCustomEmotes) {
                // The custom emote blends in with smoothstep over 0.3 seconds instead of easeIn's
                // overshoot.
                float k = Math.min(1f, t / 0.3f); CustomEmotes.apply(m, custom, t, k * k * (3f - 2f * k));
            }
            return;
        }
        applyRemote(m, index, t);
    }

    /**
     * Poses a remote player's built-in emote from its elapsed time. Indices outside NAMES,
     * including custom ones, are ignored.
     */
    public static void applyRemote(class_572<?> m, int index, float t) {
        if (index < 0 || index >= NAMES.length) return;
        float k = easeIn(t);
        // Remote moonwalk uses the fixed base phase rate and no movement widening, because the
        // remote player's smoothed speed is not tracked here.
        if (index == MOONWALK) { moonwalk(m, t * 5.2f, k, 0f); return; }
        animate(index, m, t, k);
    }

    // Blend-in weight with a slight overshoot (ease-out-back over 0.35 s)
    static float easeIn(float t) {
        // x runs from 0 to 1 over the first 0.35 seconds and then stays at 1.
        float x = Math.min(1f, Math.max(0f, t / 0.35f));
        float c1 = 1.2f, c3 = c1 + 1f;
        // Ease-out-back with c1 = 1.2: x = 0 gives 1 - 2.2 + 1.2 = 0, x = 0.75 gives about 1.041,
        // a small overshoot, and x = 1 gives exactly 1.
        return 1f + c3 * (float) Math.pow(x - 1, 3) + c1 * (float) Math.pow(x - 1, 2);
    }

    /**
     * Moves the part's three rotation fields toward the target pitch, yaw and roll by fraction k.
     * With k = 0 nothing changes, 1 reaches the target and values above 1 overshoot. For example,
     * a pitch of 0.4, a target of 0 and k = 0.5 give 0.2.
     */
    static void pose(class_630 p, float pitch, float yaw, float roll, float k) {
        p.field_3654 += (pitch - p.field_3654) * k;
        p.field_3675 += (yaw - p.field_3675) * k;
        p.field_3674 += (roll - p.field_3674) * k;
    }

    /**
     * Shifts field_3656 of six parts by the same scaled amount, so the whole figure moves as one.
     */
    static void hop(class_572<?> m, float dy, float k) {
        float d = dy * k;
        m.field_3398.field_3656 += d;
        m.field_3391.field_3656 += d;
        m.field_3401.field_3656 += d;
        m.field_27433.field_3656 += d;
        m.field_3392.field_3656 += d;
        m.field_3397.field_3656 += d;
    }

    /**
     * Poses the model for built-in emote id at time t with blend k. Four parts are first pulled
     * toward zero, so any of them a case leaves out ends neutral; field_3401 and field_27433 are
     * not reset, and each case sets them itself.
     */
    private static void animate(int id, class_572<?> m, float t, float k) {
        float pi = (float) Math.PI;
        pose(m.field_3391, 0, 0, 0, k);
        pose(m.field_3392, 0, 0, 0, k);
        pose(m.field_3397, 0, 0, 0, k);
        pose(m.field_3398, 0, 0, 0, k);
        switch (id) {
            // Case 0 swings field_3401 at 9 radians per second around a roll of 2.45, with a
            // slower head turn.
            case 0 -> {
                pose(m.field_3401, 0, 0, 2.45f + 0.30f * (float) Math.sin(t * 9f), k);
                pose(m.field_27433, 0, 0, -0.08f, k);
                pose(m.field_3398, 0, 0.18f * (float) Math.sin(t * 3f), 0, k);
            }
            case 1 -> {
                float s = (float) Math.sin(t * 7f);
                // Case 1 takes the absolute value of the sine, so the figure dips twice per
                // 7-radian cycle, and arms and legs swing in opposite directions.
                hop(m, -Math.abs(s) * 1.2f, k);
                pose(m.field_3401, 0, 0, 2.3f + 0.5f * s, k);
                pose(m.field_27433, 0, 0, -(2.3f - 0.5f * s), k);
                float sway = 0.35f * (float) Math.sin(t * 3.5f);
                pose(m.field_3391, 0, sway, 0, k);
                pose(m.field_3398, 0, -sway * 0.8f, 0, k);
                pose(m.field_3392, 0.2f * s, 0, 0.15f + 0.15f * s, k);
                pose(m.field_3397, -0.2f * s, 0, -(0.15f - 0.15f * s), k);
            }
            case 2 -> {
                float a = 0.85f * (float) Math.sin(t * 11f);
                pose(m.field_3401, -0.4f, 0, a, k);
                pose(m.field_27433, -0.4f, 0, a, k);
                pose(m.field_3391, 0, 0, -a * 0.3f, k);
                pose(m.field_3392, 0, 0, -a * 0.45f, k);
                pose(m.field_3397, 0, 0, -a * 0.45f, k);
            }
            case 3 -> {
                float c = 0.5f + 0.5f * (float) Math.sin(t * 14f);
                float in = 0.25f + 0.45f * c;
                pose(m.field_3401, -1.25f, -in, 0, k);
                pose(m.field_27433, -1.25f, in, 0, k);
                pose(m.field_3398, 0.12f, 0, 0, k);
            }
            case 4 -> {
                float s = (float) Math.sin(t * 6f);
                hop(m, -Math.abs(s) * 1.6f, k);
                float w = 2.7f + 0.15f * (float) Math.sin(t * 12f);
                pose(m.field_3401, 0, 0, w, k);
                pose(m.field_27433, 0, 0, -w, k);
                pose(m.field_3398, -0.25f, 0, 0, k);
                pose(m.field_3392, 0, 0, 0.1f, k);
                pose(m.field_3397, 0, 0, -0.1f, k);
            }
            case 5 -> {
                float o = 0.5f + 0.5f * (float) Math.sin(t * 8f);
                hop(m, -o * 1.0f, k);
                float arm = 0.15f + 2.55f * o;
                pose(m.field_3401, 0, 0, arm, k);
                pose(m.field_27433, 0, 0, -arm, k);
                pose(m.field_3392, 0, 0, 0.5f * o, k);
                pose(m.field_3397, 0, 0, -0.5f * o, k);
            }
            case 6 -> {
                pose(m.field_3401, 0, 0, pi * 0.5f, k);
                pose(m.field_27433, 0, 0, -pi * 0.5f, k);
            }
            case 7 -> {
                pose(m.field_3401, 0, 0, 2.9f + 0.05f * (float) Math.sin(t * 6f), k);
                pose(m.field_27433, 0, 0, -0.35f, k);
                pose(m.field_3398, -0.2f, 0.2f, 0, k);
            }
            // Animate's moonwalk uses a fixed phase rate and no movement input; applyPose handles
            // the own moonwalk separately to follow real speed.
            case MOONWALK -> moonwalk(m, t * 5.2f, k, 0f);
            case 9 -> thriller(m, t, k);
            case 10 -> robot(m, t, k);
            case 11 -> disco(m, t, k);
            case LEAN -> {
                pose(m.field_3401, 0.3f, 0, 0.1f, k);
                pose(m.field_27433, 0.3f, 0, -0.1f, k);
                pose(m.field_3398, -0.2f, 0, 0, k);
            }
            case PIROUETTE -> {
                pose(m.field_3401, 0, 0, 2.8f, k);
                pose(m.field_27433, 0, 0, -2.8f, k);
                pose(m.field_3392, -0.45f, 0, 0.4f, k);
                // lift moves field_3392 the opposite way to hop; together with hop(-0.7) it keeps
                // that part raised during the spin.
                lift(m.field_3392, 1.6f, k);
                hop(m, -0.7f, k);
            }
            case CONFETTI -> {
                float c = (float) Math.abs(Math.sin(t * 4.0));
                hop(m, -c * 0.8f, k);
                pose(m.field_3401, -0.3f * c, 0, 0.6f + 2.2f * c, k);
                pose(m.field_27433, -0.3f * c, 0, -(0.6f + 2.2f * c), k);
                pose(m.field_3398, -0.25f * c, 0, 0, k);
            }
            // Case 16 repeats every 1.6 seconds. snap reaches 1 at c = 0.15 and holds until 1.3,
            // then falls linearly over 0.3 seconds; at c = 1.45, d = 0.5.
            case 16 -> {
                float c = t % 1.6f;
                float d = c < 1.3f ? snap(c / 0.6f) : 1f - (c - 1.3f) / 0.3f;
                pose(m.field_3401, -0.35f * d, 0, 0.15f + 2.15f * d, k);
                pose(m.field_27433, -1.85f * d, 0.95f * d, 0, k);
                pose(m.field_3398, 0.55f * d, 0.45f * d, 0, k);
                pose(m.field_3391, 0, 0.2f * d, 0, k);
            }
            case BOW -> {
                // Uses the same bow curve as bodyTransform, so arm and body motion stay in step.
                float b = bow(t);
                pose(m.field_3401, -0.9f * b, -0.55f * b, 0, k);
                pose(m.field_27433, 0.45f * b, 0, -0.1f, k);
                pose(m.field_3398, 0.3f * b, 0, 0, k);
            }
            case 18 -> {
                // Case 18 raises the arm linearly over 0.35 seconds and then holds it.
                float in = Math.min(1f, t / 0.35f);
                pose(m.field_3401, -2.15f * in, -0.6f * in, 0.15f * in, k);
                pose(m.field_27433, 0, 0, -0.04f, k);
                pose(m.field_3398, -0.08f, 0, 0, k);
            }
            case 19 -> {
                pose(m.field_3401, -2.0f, -0.6f, 0, k);
                pose(m.field_27433, 0.05f, 0, -0.12f, k);
                pose(m.field_3398, 0.38f, 0.16f * (float) Math.sin(t * 4f), 0, k);
            }
            case 20 -> {
                float f = (float) Math.sin(t * 1.6f);
                // Case 20 gives hop a positive offset of about 6 plus a slow sine; cases 24, 68
                // and 69 also use large positive offsets.
                hop(m, 6f + 1.2f * f, k);
                pose(m.field_3392, -1.45f, 0.6f, 0, k);
                pose(m.field_3397, -1.45f, -0.6f, 0, k);
                pose(m.field_3401, -0.75f, 0, 0.4f, k);
                pose(m.field_27433, -0.75f, 0, -0.4f, k);
                pose(m.field_3398, 0.12f + 0.04f * f, 0, 0, k);
            }
            case 21 -> {
                float h = (float) Math.abs(Math.sin(t * Math.PI * 1.6));
                hop(m, -2.4f * h, k);
                pose(m.field_3401, -1.35f, -0.28f, 0, k);
                pose(m.field_27433, -1.35f, 0.28f, 0, k);
                pose(m.field_3392, 0.25f * h, 0, 0.04f, k);
                pose(m.field_3397, 0.25f * h, 0, -0.04f, k);
                pose(m.field_3398, -0.15f * h, 0, 0, k);
            }
            case 22 -> {
                float strum = (float) Math.sin(t * 14f);
                float nod = (float) Math.abs(Math.sin(t * 7f));
                pose(m.field_27433, -1.2f, 0.5f, 0, k);
                pose(m.field_3401, -0.85f + 0.35f * strum, -0.4f, 0, k);
                pose(m.field_3398, 0.30f * nod, 0, 0, k);
                pose(m.field_3391, 0.1f * nod, 0.12f * (float) Math.sin(t * 3.5f), 0, k);
                pose(m.field_3392, 0, 0, 0.22f, k);
                pose(m.field_3397, 0, 0, -0.22f, k);
                hop(m, -0.5f * nod, k);
            }
            // Case 23 has 2.5 beats per second and alternates sides by beat parity. The extension
            // peaks at a beat fraction of 0.3125 and returns to 0 at 0.625. At t = 0.5 the beat is
            // 1.25, so bi is odd (the second side) and the extension is sin(0.4 pi), about 0.95.
            case 23 -> {
                float beat = t * 2.5f;
                int bi = beatIndex(beat);
                float ext = (float) Math.max(0, Math.sin(Math.PI * Math.min(1f, beatFrac(beat) * 1.6f)));
                boolean right = (bi & 1) == 0;
                float rx = right ? -1.2f - 0.4f * ext : -1.2f;
                float ry = right ? -0.5f + 0.5f * ext : -0.5f;
                float lx = right ? -1.2f : -1.2f - 0.4f * ext;
                float ly = right ? 0.5f : 0.5f - 0.5f * ext;
                pose(m.field_3401, rx, ry, 0, k);
                pose(m.field_27433, lx, ly, 0, k);
                pose(m.field_3391, 0.1f, (right ? -0.25f : 0.25f) * ext, 0, k);
                pose(m.field_3398, 0.15f, 0, 0, k);
                pose(m.field_3392, 0.25f, 0, 0.05f, k);
                pose(m.field_3397, -0.25f, 0, -0.05f, k);
                hop(m, -0.6f * (float) Math.abs(Math.sin(t * 10f)), k);
            }
            case 24 -> {
                hop(m, 11.5f, k);
                pose(m.field_3392, -1.45f, 0, 0.08f, k);
                pose(m.field_3397, -1.45f, 0, -0.08f, k);
                pose(m.field_3401, 0.6f, 0, 0.28f, k);
                pose(m.field_27433, 0.6f, 0, -0.28f, k);
                pose(m.field_3398, 0, 0.3f * (float) Math.sin(t * 0.8f), 0, k);
            }
            case 25 -> {
                float s = (float) Math.sin(t * 2f);
                pose(m.field_3401, -2.6f, 0, -0.38f, k);
                pose(m.field_27433, -2.6f, 0, 0.38f, k);
                pose(m.field_3398, -0.1f, 0, 0.15f * s, k);
                pose(m.field_3391, 0, 0, 0.05f * s, k);
                hop(m, -0.4f * (float) Math.abs(Math.sin(t * 3f)), k);
            }
            case 26 -> {
                // Case 26 runs a half-sine over the first 0.7 seconds of each 1.4-second cycle;
                // after that sin(pi) is 0, so the figure rests for the second half.
                float c = t % 1.4f;
                float s = (float) Math.sin(Math.PI * Math.min(1f, c / 0.7f));
                pose(m.field_3401, -0.55f, 0.35f, 0.15f + 0.6f * s, k);
                pose(m.field_27433, -0.55f, -0.35f, -(0.15f + 0.6f * s), k);
                lift(m.field_3401, 1.3f * s, k);
                lift(m.field_27433, 1.3f * s, k);
                pose(m.field_3398, -0.05f, 0, 0.25f * s, k);
            }
            case 27 -> {
                float a = t * 9f % (2 * pi);
                // Here k is fixed at 1 for field_3401 and field_27433, so the easeIn blend does
                // not apply to their rotation; the angle wraps every 2 pi.
                pose(m.field_3401, -a, 0, 0.12f, 1f);
                pose(m.field_27433, -a - pi, 0, -0.12f, 1f);
                pose(m.field_3391, 0, 0.15f * (float) Math.sin(t * 4.5f), 0, k);
                hop(m, -0.5f * (float) Math.abs(Math.sin(t * 4.5f)), k);
            }
            case 28 -> {
                float s = (float) Math.sin(t * 4f);
                float out = 0.5f + 0.5f * s;
                pose(m.field_3401, -2.5f + 0.7f * s, 0, 0.15f + 0.9f * out, k);
                pose(m.field_27433, -2.5f + 0.7f * s, 0, -(0.15f + 0.9f * out), k);
                pose(m.field_3392, 0.15f, 0, 0.35f * (1f - out), k);
                pose(m.field_3397, 0.15f, 0, -0.35f * (1f - out), k);
                pose(m.field_3398, -0.25f + 0.1f * s, 0, 0, k);
                hop(m, -0.4f * out, k);
            }
            case 29 -> {
                float w = 0.06f * (float) Math.sin(t * 1.6f);
                pose(m.field_3401, 0, 0, 2.85f + w, k);
                pose(m.field_27433, 0, 0, -2.85f + w, k);
                pose(m.field_3392, -0.35f, 0, 0.95f, k);
                pose(m.field_3397, 0, 0, w * 0.5f, k);
                pose(m.field_3391, 0, 0, w, k);
                pose(m.field_3398, 0.1f, 0, -w, k);
            }
            case 30 -> {
                // Case 30 uses a normalised 1.6-second cycle with nothing thrown until 0.45, then
                // rising to 1 over 0.2 of the cycle (0.32 seconds).
                float c = t % 1.6f / 1.6f;
                float thrown = c < 0.45f ? 0f : Math.min(1f, (c - 0.45f) / 0.2f);
                pose(m.field_3401, -2.2f + 0.9f * thrown, 0.55f - 0.6f * thrown, 0.1f + 0.5f * thrown, k);
                pose(m.field_27433, 0, 0, -0.15f, k);
                pose(m.field_3398, -0.1f * thrown, 0, 0.15f * (1f - thrown), k);
            }
            case 31 -> {
                float s = (float) Math.sin(t * 5f), c2 = (float) Math.cos(t * 5f);
                pose(m.field_3391, 0, 0.25f * c2, 0.12f * s, k);
                pose(m.field_3401, 0, 0, 1.35f + 0.35f * s, k);
                pose(m.field_27433, 0, 0, -1.35f + 0.35f * s, k);
                pose(m.field_3392, -0.25f * Math.max(0f, s), 0, 0, k);
                pose(m.field_3397, -0.25f * Math.max(0f, -s), 0, 0, k);
                pose(m.field_3398, 0, -0.2f * c2, -0.1f * s, k);
            }
            case 32 -> {
                float a = t * 6f;
                pose(m.field_3401, -1.55f + 0.18f * (float) Math.sin(a), -0.2f + 0.18f * (float) Math.cos(a), 0, k);
                pose(m.field_27433, -1.55f + 0.18f * (float) Math.cos(a), 0.2f + 0.18f * (float) Math.sin(a), 0, k);
                pose(m.field_3398, 0.2f, 0, 0, k);
                hop(m, -0.3f * (float) Math.abs(Math.sin(t * 3f)), k);
            }
            case 33 -> {
                float s = (float) Math.sin(t * 11f);
                pose(m.field_3398, 0.15f + 0.55f * s, 0, 0, k);
                pose(m.field_3391, 0.12f + 0.1f * s, 0, 0, k);
                pose(m.field_3401, -0.4f, 0, 2.6f + 0.2f * s, k);
                pose(m.field_27433, -0.6f + 0.3f * s, 0, -0.25f, k);
                pose(m.field_3392, 0, 0, 0.12f, k);
                pose(m.field_3397, 0, 0, -0.12f, k);
            }
            case HIGH_FIVE -> {
                float sw = 0.12f * (float) Math.sin(t * 6f);
                pose(m.field_3401, -2.75f + sw, -0.15f, 0.25f, k);
                pose(m.field_27433, 0, 0, -0.15f, k);
                pose(m.field_3398, -0.15f, 0, 0, k);
                pose(m.field_3391, 0, -0.15f, 0, k);
            }
            case 35 -> {
                float s = (float) Math.sin(t * 9f);
                float a = Math.max(0f, s), b = Math.max(0f, -s);
                hop(m, -Math.abs(s) * 0.6f, k);
                pose(m.field_3391, 0.18f, 0, 0, k);
                pose(m.field_3392, -0.55f * a + 0.1f * b, 0, 0.05f, k);
                pose(m.field_3397, -0.55f * b + 0.1f * a, 0, -0.05f, k);
                pose(m.field_3401, -0.9f + 0.7f * s, 0, 0.2f, k);
                pose(m.field_27433, -0.9f - 0.7f * s, 0, -0.2f, k);
                pose(m.field_3398, 0.1f, 0.15f * s, 0, k);
            }
            case 36 -> {
                float s = (float) Math.sin(t * 8f);
                hop(m, -Math.max(0f, s) * 0.9f, k);
                pose(m.field_3392, -1.1f * Math.max(0f, s) + 0.35f * Math.max(0f, -s), 0, 0, k);
                pose(m.field_3397, -1.1f * Math.max(0f, -s) + 0.35f * Math.max(0f, s), 0, 0, k);
                pose(m.field_3401, -0.8f - 0.6f * s, 0, 0.1f, k);
                pose(m.field_27433, -0.8f + 0.6f * s, 0, -0.1f, k);
                pose(m.field_3391, 0.1f, 0, 0, k);
            }
            case 37 -> {
                float s = (float) Math.sin(t * 9f);
                hop(m, -Math.abs(s) * 1.1f, k);
                // Case 37 alternates every 2.4 seconds: the periods from 0 to 2.4 s and 4.8 to 7.2
                // s use the first arm pose, and 2.4 to 4.8 s uses the raised one.
                boolean lasso = (int) (t / 2.4f) % 2 == 1;
                pose(m.field_3401, lasso ? -2.9f : -1.2f, lasso ? 0.4f * (float) Math.sin(t * 10f) : -0.45f,
                    lasso ? 0.3f : 0f, k);
                pose(m.field_27433, -1.2f, 0.45f, 0, k);
                pose(m.field_3392, 0, 0, 0.25f * Math.max(0f, s), k);
                pose(m.field_3397, 0, 0, -0.25f * Math.max(0f, -s), k);
                pose(m.field_3391, 0, 0.15f * s, 0, k);
                pose(m.field_3398, -0.05f, -0.1f * s, 0, k);
            }
            case 38 -> {
                // Case 38 is a nine-step sequence at 2.6 steps per second, one cycle taking about
                // 3.46 seconds. Each following if builds on the previous steps: 4 to 7 place the
                // two arms in turn, 8 drops both back and adds a hop, and 0 to 3 keep the starting
                // pose.
                int beat = (int) (t * 2.6f) % 9;
                float sway = 0.25f * (float) Math.sin(t * 5.2f);
                float rp = -1.5f, ry = 0, lp = -1.5f, ly = 0, rr = 0, lr = 0;
                if (beat >= 2) { rp = -1.5f; ry = 0; rr = 0; }
                if (beat >= 3) { lr = 0; }
                if (beat >= 4) { rp = -2.3f; ry = 0.9f; }
                if (beat >= 5) { lp = -2.3f; ly = -0.9f; }
                if (beat >= 6) { rp = -2.9f; ry = 0.2f; rr = 0.3f; }
                if (beat >= 7) { lp = -2.9f; ly = -0.2f; lr = -0.3f; }
                if (beat >= 8) { rp = -0.3f; ry = 0.6f; lp = -0.3f; ly = -0.6f; }
                pose(m.field_3401, rp, ry, rr, k);
                pose(m.field_27433, lp, ly, lr, k);
                pose(m.field_3391, 0, 0, sway * 0.4f, k);
                pose(m.field_3392, 0, 0, sway * 0.3f, k);
                pose(m.field_3397, 0, 0, sway * 0.3f, k);
                if (beat == 8) hop(m, -Math.abs((float) Math.sin(t * 12f)) * 1.2f, k);
            }
            case 39 -> {
                float d = 0.5f - 0.5f * (float) Math.cos(t * 4f);
                hop(m, 4.5f * d, k);
                pose(m.field_3392, -1.1f * d, 0, 0.08f, k);
                pose(m.field_3397, -1.1f * d, 0, -0.08f, k);
                pose(m.field_3401, -1.5f, -0.1f, 0, k);
                pose(m.field_27433, -1.5f, 0.1f, 0, k);
                pose(m.field_3391, 0.35f * d, 0, 0, k);
            }
            case 40 -> {
                float c = t % 1.2f / 1.2f;
                float pull = c < 0.5f ? c * 2f : 2f - c * 2f;
                pull = pull * pull * (3f - 2f * pull);
                pose(m.field_3401, -0.6f - 1.6f * pull, 0, 0.3f * pull, k);
                pose(m.field_27433, -0.9f, 0.3f, 0, k);
                pose(m.field_3391, 0.25f - 0.2f * pull, -0.35f * pull, 0, k);
                pose(m.field_3392, 0.15f, 0, 0.1f, k);
                pose(m.field_3397, -0.25f, 0, -0.05f, k);
                pose(m.field_3398, 0.15f, -0.2f * pull, 0, k);
            }
            case 41 -> {
                float s = (float) Math.sin(t * 8f);
                hop(m, -Math.abs(s) * 0.9f, k);
                pose(m.field_3401, -2.6f, -0.55f, 0, k);
                pose(m.field_27433, 0, 0, -0.15f, k);
                pose(m.field_3392, 0, 0, 0.55f * Math.max(0f, s), k);
                pose(m.field_3397, 0, 0, -0.55f * Math.max(0f, -s), k);
                pose(m.field_3398, -0.1f, 0, 0.12f * s, k);
            }
            case 42 -> {
                float s = (float) Math.sin(t * 1.8f);
                pose(m.field_3401, 0, 0, 2.95f, k);
                pose(m.field_27433, 0, 0, -2.95f, k);
                pose(m.field_3391, 0, 0, 0.35f * s, k);
                pose(m.field_3398, -0.1f, 0, 0.25f * s, k);
                pose(m.field_3392, 0, 0, 0.12f, k);
                pose(m.field_3397, 0, 0, -0.12f, k);
            }
            case 43 -> {
                float s = (float) Math.sin(t * 14f);
                // Case 43 counts units of 1/1.75 seconds, and every fourth unit lifts field_3401 a
                // further 1.2 for a crash.
                float crash = (int) (t * 1.75f) % 4 == 3 ? 1f : 0f;
                pose(m.field_3401, -1.0f - 0.55f * Math.max(0f, s) - 1.2f * crash, -0.25f, 0, k);
                pose(m.field_27433, -1.0f - 0.55f * Math.max(0f, -s), 0.25f, 0, k);
                pose(m.field_3398, 0.2f * Math.abs((float) Math.sin(t * 7f)), 0, 0, k);
                pose(m.field_3391, 0.1f, 0, 0, k);
                pose(m.field_3392, -0.3f * Math.max(0f, (float) Math.sin(t * 7f)), 0, 0, k);
            }
            case 44 -> {
                float c = t % 4f / 4f;
                // Case 44 uses a 4-second cycle: rising until 0.45, held until 0.7, falling over
                // the last 0.3, shaped with smoothstep.
                float up = c < 0.45f ? c / 0.45f : (c < 0.7f ? 1f : 1f - (c - 0.7f) / 0.3f);
                up = up * up * (3f - 2f * up);
                pose(m.field_3401, 0, 0, 0.3f + 2.6f * up, k);
                pose(m.field_27433, 0, 0, -(0.3f + 2.6f * up), k);
                pose(m.field_3398, -0.5f * up + 0.25f * (1f - up), 0, 0, k);
                pose(m.field_3391, -0.08f * up + 0.15f * (1f - up), 0, 0, k);
            }
            case 45 -> {
                float a = t * 9f;
                hop(m, -Math.max(0f, (float) Math.sin(a)) * 2.2f, k);
                pose(m.field_3401, -0.35f + 0.30f * (float) Math.cos(a), 0, 0.55f + 0.20f * (float) Math.sin(a), k);
                pose(m.field_27433, -0.35f + 0.30f * (float) Math.cos(a), 0, -(0.55f + 0.20f * (float) Math.sin(a)), k);
                pose(m.field_3392, -0.15f * Math.max(0f, (float) Math.sin(a)), 0, 0, k);
                pose(m.field_3397, -0.15f * Math.max(0f, (float) Math.sin(a)), 0, 0, k);
            }
            case 46 -> {
                float s = (float) Math.sin(t * 10f), c = (float) Math.cos(t * 10f);
                hop(m, -Math.abs(s) * 0.7f, k);
                pose(m.field_3392, -0.45f * s, 0, 0.3f * Math.max(0f, c), k);
                pose(m.field_3397, 0.45f * s, 0, -0.3f * Math.max(0f, -c), k);
                pose(m.field_3401, -0.3f + 0.35f * s, 0, 0.35f, k);
                pose(m.field_27433, -0.3f - 0.35f * s, 0, -0.35f, k);
                pose(m.field_3391, 0.05f, 0.2f * c, 0, k);
                pose(m.field_3398, 0, -0.15f * c, 0, k);
            }
            case 47 -> {
                float c = (float) Math.sin(t * 7f);
                pose(m.field_3401, -1.45f - 0.35f * Math.max(0f, c), -0.25f, 0.1f, k);
                pose(m.field_27433, 0, 0, -0.12f, k);
                pose(m.field_3398, 0.12f * Math.max(0f, c), -0.2f, 0, k);
                pose(m.field_3391, 0, -0.15f, 0, k);
            }
            case 48 -> {
                float c = Math.min(1f, (t % 3f) / 0.8f);
                float wrap = c * c * (3f - 2f * c);
                float sway = 0.12f * (float) Math.sin(t * 3f) * wrap;
                pose(m.field_3401, -1.4f, -0.9f * wrap + 0.6f * (1f - wrap), 0, k);
                pose(m.field_27433, -1.4f, 0.9f * wrap - 0.6f * (1f - wrap), 0, k);
                pose(m.field_3391, 0, 0, sway, k);
                pose(m.field_3398, 0.1f, 0, sway * 1.5f, k);
            }
            case 49 -> {
                float s = (float) Math.sin(t * 16f);
                hop(m, -Math.abs(s) * 0.7f, k);
                pose(m.field_3401, 1.25f, 0, 0.15f, k);
                pose(m.field_27433, 1.25f, 0, -0.15f, k);
                pose(m.field_3392, -0.9f * s, 0, 0, k);
                pose(m.field_3397, 0.9f * s, 0, 0, k);
                pose(m.field_3398, -0.35f, 0, 0, k);
            }
            case 50 -> {
                float up = Math.min(1f, t / 2.5f);
                up = up * up * (3f - 2f * up);
                hop(m, -9f * up - 0.8f * (float) Math.sin(t * 2.5f) * up, k);
                pose(m.field_3401, 0, 0, 1.9f + 0.1f * (float) Math.sin(t * 2f), k);
                pose(m.field_27433, 0, 0, -(1.9f + 0.1f * (float) Math.sin(t * 2f)), k);
                pose(m.field_3392, 0.15f, 0, 0.08f, k);
                pose(m.field_3397, 0.15f, 0, -0.08f, k);
                pose(m.field_3398, -0.45f * up, 0, 0, k);
            }
            case 51 -> {
                float b = Math.abs((float) Math.sin(t * 6f));
                hop(m, -b * 0.5f, k);
                pose(m.field_3401, -1.55f, 0.85f, 0, k);
                pose(m.field_27433, -0.3f, 0, -0.3f, k);
                pose(m.field_3391, 0, 0.35f, 0, k);
                pose(m.field_3398, 0, 0.6f, 0, k);
            }
            case 52 -> {
                float w = (float) Math.sin(t * 18f);
                pose(m.field_27433, -1.1f, 0.5f, 0, k);
                pose(m.field_3401, -1.0f + 0.08f * w, -0.35f + 0.10f * (float) Math.sin(t * 5f), 0, k);
                pose(m.field_3398, 0.45f + 0.04f * w, 0.1f, 0, k);
                pose(m.field_3391, 0.08f, 0, 0, k);
            }
            case 53 -> {
                float c = t % 3f / 3f;
                // Case 53 uses a 3-second cycle: raising during the first 0.25, holding until
                // 0.65, lowering over the rest.
                float sip = c < 0.25f ? c / 0.25f : (c < 0.65f ? 1f : 1f - (c - 0.65f) / 0.35f);
                sip = sip * sip * (3f - 2f * sip);
                pose(m.field_3401, -1.0f - 1.3f * sip, -0.45f * sip, 0, k);
                pose(m.field_27433, 0, 0, -0.1f, k);
                pose(m.field_3398, -0.55f * sip, 0, 0, k);
            }
            case 54 -> {
                float s = (float) Math.sin(t * 13f);
                pose(m.field_3401, -1.35f + 0.22f * s, -0.1f, 0, k);
                pose(m.field_27433, 0, 0, -0.1f, k);
                pose(m.field_3391, 0.05f, -0.1f, 0, k);
                pose(m.field_3398, 0.1f, 0, 0, k);
            }
            case 55 -> {
                // Case 55 has 3.2 steps per second in a four-step pattern: steps 0 and 1 raise
                // field_3392 and field_3397 high, steps 2 and 3 lift them half as far with extra
                // roll.
                int beat = (int) (t * 3.2f) % 4;
                float p = t * 3.2f % 1f;
                float lift = (float) Math.sin(p * Math.PI);
                pose(m.field_3392, beat == 0 ? -1.4f * lift : (beat == 2 ? -0.7f * lift : 0), 0, beat == 2 ? 0.3f * lift : 0, k);
                pose(m.field_3397, beat == 1 ? -1.4f * lift : (beat == 3 ? -0.7f * lift : 0), 0, beat == 3 ? -0.3f * lift : 0, k);
                pose(m.field_3401, -0.2f, 0, 0.6f + 0.15f * lift, k);
                pose(m.field_27433, -0.2f, 0, -(0.6f + 0.15f * lift), k);
                pose(m.field_3398, 0.5f, 0, 0, k);
                hop(m, -0.4f * lift, k);
            }
            case 56 -> {
                float bowAmt = Math.max(0f, (float) Math.sin(t * 2.6f));
                pose(m.field_3401, 0, 0, 2.9f - 1.4f * bowAmt, k);
                pose(m.field_27433, 0, 0, -(2.9f - 1.4f * bowAmt), k);
                pose(m.field_3398, 0.3f * bowAmt, 0, 0, k);
            }
            case 57 -> {
                // Case 57 has four steps per second; step parity decides which arm pitch gets the
                // half-sine push e.
                int beat = (int) (t * 4f) % 4;
                float p = t * 4f % 1f;
                float e = (float) Math.sin(p * Math.PI);
                float rl = beat == 0 ? -0.45f : (beat == 2 ? 0.25f : 0);
                float ll = beat == 1 ? -0.45f : (beat == 3 ? 0.25f : 0);
                pose(m.field_3392, rl, 0, beat == 0 ? 0.3f : 0.05f, k);
                pose(m.field_3397, ll, 0, beat == 1 ? -0.3f : -0.05f, k);
                pose(m.field_3401, -0.5f - 0.4f * e * (beat % 2 == 0 ? 1 : 0), 0, 0.3f, k);
                pose(m.field_27433, -0.5f - 0.4f * e * (beat % 2 == 1 ? 1 : 0), 0, -0.3f, k);
                hop(m, -e * 0.6f, k);
                pose(m.field_3391, 0, beat < 2 ? 0.15f : -0.15f, 0, k);
            }
            case 58 -> {
                float s = (float) Math.sin(t * 6f), c = (float) Math.cos(t * 6f);
                hop(m, -Math.abs(s) * 0.8f, k);
                pose(m.field_3401, -0.7f + 0.3f * s, -0.2f, 0.25f + 0.15f * c, k);
                pose(m.field_27433, -0.7f - 0.3f * s, 0.2f, -(0.25f - 0.15f * c), k);
                pose(m.field_3391, 0, 0.18f * s, 0.06f * c, k);
                pose(m.field_3398, 0.15f * Math.abs(s), -0.12f * s, 0, k);
                pose(m.field_3392, -0.12f * Math.max(0f, s), 0, 0.05f, k);
                pose(m.field_3397, -0.12f * Math.max(0f, -s), 0, -0.05f, k);
            }
            case 59 -> {
                float c = t % 1.6f / 1.6f;
                // Case 59 completes the bite in the first 0.3 of the 1.6-second cycle; chewing
                // only runs after that point.
                float bite = c < 0.3f ? c / 0.3f : 1f;
                bite = bite * bite * (3f - 2f * bite);
                float chew = 0.08f * (float) Math.sin(t * 16f) * (c > 0.3f ? 1f : 0f);
                pose(m.field_3401, -2.0f * bite - 0.3f, -0.55f * bite, 0, k);
                pose(m.field_27433, -0.6f, 0.3f, 0, k);
                pose(m.field_3398, 0.15f + chew, 0, 0, k);
            }
            case 60 -> {
                pose(m.field_3401, 0, 0, 0.4f, k);
                pose(m.field_27433, 0, 0, -0.4f, k);
                pose(m.field_3398, -0.2f, 0, 0, k);
            }
            case 61 -> {
                float up = Math.max(0f, Math.min(1f, (t - 0.6f) / 2.2f));
                pose(m.field_3401, 0, 0, 2.9f * up, k);
                pose(m.field_27433, 0, 0, -2.9f * up, k);
                pose(m.field_3398, -0.4f * up, 0, 0, k);
            }
            case 62 -> {
                hop(m, -6f - 0.8f * (float) Math.sin(t * 3f), k);
                pose(m.field_3401, -3f, 0, 0, k);
                pose(m.field_27433, 0.4f, 0, -0.1f, k);
                pose(m.field_3392, 0.1f, 0, 0.05f, k);
                pose(m.field_3397, 0.1f, 0, -0.05f, k);
                pose(m.field_3398, -1.1f, 0, 0, k);
            }
            case 63 -> {
                float c = t % 3.5f / 3.5f;
                // Case 63 rises over 80 percent of the 3.5-second cycle, drops to 0 within the
                // next 5 percent and, after clamping, stays 0 for the rest. At c = 0.82 the value
                // is 0.6; at c = 0.85 it is 0.
                float doze = c < 0.8f ? c / 0.8f : 1f - (c - 0.8f) / 0.05f;
                doze = Math.max(0f, Math.min(1f, doze));
                pose(m.field_3398, 0.75f * doze, 0, 0.15f * doze, k);
                pose(m.field_3391, 0.12f * doze, 0, 0, k);
                pose(m.field_3401, 0.1f, 0, 0.05f, k);
                pose(m.field_27433, 0.1f, 0, -0.05f, k);
            }
            case 64 -> {
                float up = Math.min(1f, t / 0.25f);
                pose(m.field_3401, 0, 0, 2.95f * up, k);
                pose(m.field_27433, -1.4f, 0.6f, 0, k);
                pose(m.field_3398, -0.1f, -0.2f, 0, k);
                pose(m.field_3391, 0, 0.1f, 0, k);
            }
            case 65 -> {
                float s = (float) Math.sin(t * 2.2f);
                pose(m.field_3401, -0.6f, 0, 1.5f + 0.15f * s, k);
                pose(m.field_27433, -0.6f, 0, -(1.5f + 0.15f * s), k);
                pose(m.field_3391, 0.12f + 0.08f * s, 0, 0, k);
                pose(m.field_3398, 0.15f + 0.1f * s, 0, 0, k);
            }
            case 66 -> {
                float s = (float) Math.sin(t * 1.6f);
                pose(m.field_3401, -2.1f, -0.65f, 0, k);
                pose(m.field_27433, -0.9f, 0.85f, 0, k);
                pose(m.field_3398, 0.1f, 0.2f * s, 0.2f * s, k);
                pose(m.field_3392, 0, 0, 0.06f, k);
            }
            case 67 -> {
                float s = (float) Math.sin(t * 4f);
                hop(m, Math.abs(s) * 0.6f, k);
                pose(m.field_3401, 0.5f * s, 0, 0.12f, k);
                pose(m.field_27433, -0.5f * s, 0, -0.12f, k);
                pose(m.field_3392, -0.35f * s, 0, 0.08f, k);
                pose(m.field_3397, 0.35f * s, 0, -0.08f, k);
                pose(m.field_3391, 0.05f, 0.1f * s, 0, k);
                pose(m.field_3398, 0.15f, -0.1f * s, 0, k);
            }
            case 68 -> {
                hop(m, 9f, k);
                pose(m.field_3392, -1.45f, 0.75f, 0, k);
                pose(m.field_3397, -1.45f, -0.75f, 0, k);
                pose(m.field_3401, -0.9f, -0.3f, 0, k);
                pose(m.field_27433, -0.9f, 0.3f, 0, k);
                pose(m.field_3391, 0.05f * (float) Math.sin(t * 2f), 0, 0, k);
            }
            case 69 -> {
                // Case 69 only bumps while sin(1.3t) is positive, so bursts alternate with calm
                // stretches of about 2.4 seconds.
                float bump = (float) Math.abs(Math.sin(t * 9f)) * (float) Math.max(0, Math.sin(t * 1.3f));
                hop(m, 8.5f - bump * 1.2f, k);
                pose(m.field_3392, -1.5f, 0.1f, 0, k);
                pose(m.field_3397, -1.5f, -0.1f, 0, k);
                pose(m.field_3401, -1.2f, -0.2f, 0, k);
                pose(m.field_27433, -1.2f, 0.2f, 0, k);
                pose(m.field_3391, -0.25f, 0, 0.05f * (float) Math.sin(t * 7f), k);
                pose(m.field_3398, -0.15f, 0, 0, k);
            }
            case 70 -> {
                float s = (float) Math.sin(t * 2.4f);
                pose(m.field_3401, -1.3f, 0.75f, 0, k);
                pose(m.field_27433, -1.3f, -0.75f, 0, k);
                pose(m.field_3391, 0, 0, 0.12f * s, k);
                pose(m.field_3398, 0.1f, 0, 0.2f * s, k);
            }
            case 71 -> {
                float s = (float) Math.sin(t * 8f);
                hop(m, -Math.abs(s) * 2.0f, k);
                pose(m.field_3401, 0, 0, 2.2f + 0.7f * Math.max(0f, s), k);
                pose(m.field_27433, 0, 0, -(2.2f + 0.7f * Math.max(0f, -s)), k);
                pose(m.field_3398, -0.2f + 0.15f * Math.abs(s), 0, 0, k);
                pose(m.field_3392, -0.2f * Math.max(0f, s), 0, 0.1f, k);
                pose(m.field_3397, -0.2f * Math.max(0f, -s), 0, -0.1f, k);
            }
            case 72 -> {
                float c = t % 1.8f / 1.8f;
                // Case 72 uses a 1.8-second cycle: crouching until 0.3, releasing until 0.4, a
                // half-sine jump from 0.4 to 0.85, then standing for the rest.
                float crouch = c < 0.3f ? c / 0.3f : (c < 0.4f ? 1f - (c - 0.3f) / 0.1f : 0f);
                float air = (c >= 0.4f && c < 0.85f) ? (float) Math.sin((c - 0.4f) / 0.45f * Math.PI) : 0f;
                hop(m, 3f * crouch - 6f * air, k);
                pose(m.field_3392, -0.9f * crouch + 0.3f * air, 0, 0.1f, k);
                pose(m.field_3397, -0.9f * crouch + 0.3f * air, 0, -0.1f, k);
                pose(m.field_3401, 0.6f * crouch, 0, 2.6f * air, k);
                pose(m.field_27433, 0.6f * crouch, 0, -2.6f * air, k);
            }
            case 73 -> {
                float w = (float) Math.sin(t * 12f);
                pose(m.field_3401, -2.2f, -0.6f, 0, k);
                pose(m.field_27433, -0.9f, 0.2f, -0.6f + 0.4f * w, k);
                pose(m.field_3398, -0.1f, 0.5f, 0.1f, k);
                pose(m.field_3391, 0, 0.15f, 0, k);
            }
            case 74 -> {
                float s = (float) Math.sin(t * 14f);
                pose(m.field_3401, 0, 0, 0.3f + 0.3f * s, k);
                pose(m.field_27433, 0, 0, -0.3f + 0.3f * s, k);
                pose(m.field_3392, 0.5f * s, 0, 0.1f, k);
                pose(m.field_3397, 0.5f * s, 0, -0.1f, k);
                pose(m.field_3398, -0.3f * s, 0, 0, k);
            }
            default -> {
                // The default case covers id 14, which has no case of its own, and any other id
                // without one. It kicks once per 2 pi / 5 seconds (about 1.26 s) during the
                // positive half of the sine, shaped with smoothstep.
                float c = (float) Math.max(0, Math.sin(t * 5.0));
                c = c * c * (3f - 2f * c);
                pose(m.field_3392, -1.75f * c, 0, 0, k);
                pose(m.field_3397, 0.12f * c, 0, 0, k);
                pose(m.field_3401, -0.55f, 0, 2.45f, k);
                pose(m.field_27433, 0, 0, -1.25f, k);
                pose(m.field_3391, 0.12f * c, 0, 0, k);
                pose(m.field_3398, -0.10f * c, 0, 0, k);
            }
        }
    }

    /**
     * floor rather than a cast, so beat index and fraction stay consistent: the fraction is always
     * in [0, 1).
     */
    private static int beatIndex(float beat) { return (int) Math.floor(beat); }
    private static float beatFrac(float beat) { return beat - (float) Math.floor(beat); }

    // Reaches the target within the first quarter of a beat, then holds
    private static float snap(float frac) {
        // With frac = 0.125, x = 0.5 and the result is 0.5; any frac from 0.25 up gives 1.
        float x = Math.min(1f, frac * 4f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Moves from prev to next along snap; with prev -1, next 1 and frac 0.125 the result is 0, and
     * from frac 0.25 on it is next.
     */
    private static float stepTo(float prev, float next, float frac) {
        return prev + (next - prev) * snap(frac);
    }

    /**
     * Subtracts the scaled offset from one part's field_3656, the opposite sign to hop.
     */
    private static void lift(class_630 p, float dy, float k) {
        p.field_3656 -= dy * k;
    }

    /**
     * Both legs follow one phase in opposite directions: at u = 0, a = -0.38 and b = 0.47, and at
     * u = 1 they swap, times amp. amp grows to 1.35 with full movement. The cosine lifts
     * field_3397 in one half of the cycle and field_3392 in the other, while hop at twice the
     * phase adds a small bob.
     */
    private static void moonwalk(class_572<?> m, float phase, float k, float moving) {
        float u = 0.5f + 0.5f * (float) Math.sin(phase);
        float c = (float) Math.cos(phase);
        float amp = 1f + 0.35f * moving;
        float a = (-0.38f + 0.85f * u) * amp;
        float b = (0.47f - 0.85f * u) * amp;
        pose(m.field_3392, a, 0, 0, k);
        pose(m.field_3397, b, 0, 0, k);
        lift(m.field_3397, Math.max(0f, c) * 1.3f, k);
        lift(m.field_3392, Math.max(0f, -c) * 1.3f, k);
        hop(m, 0.25f * (float) Math.sin(phase * 2f), k);
        pose(m.field_3391, -0.1f, 0.12f * (float) Math.sin(phase), 0, k);
        pose(m.field_3398, -0.12f, -0.1f * (float) Math.sin(phase), 0, k);
        pose(m.field_3401, -2.45f, 0.35f, 0.55f, k);
        pose(m.field_27433, 0.45f * (float) Math.sin(phase), 0, -0.18f, k);
    }

    /**
     * Two beats per second; side flips on every beat and tremble adds a fast 38-radian-per-second
     * shake to the arms. The section is (bi / 4) & 3, so four sections of four beats repeat every
     * 8 seconds.
     */
    private static void thriller(class_572<?> m, float t, float k) {
        float beat = t * 2f;
        int bi = beatIndex(beat);
        float fr = beatFrac(beat);
        float stomp = (float) Math.sin(Math.PI * fr);
        float side = (bi & 1) == 0 ? 1f : -1f;
        float prevSide = -side;
        float tremble = 0.05f * (float) Math.sin(t * 38f);
        // four-beat sections cycling through four moves
        int phase = (bi / 4) & 3;

        // Section 0 stomps the leg on the current side with a half-sine per beat, section 1 snaps
        // the head roll across each beat, section 2 sways across two-beat spans, and the last
        // section uses a plain sine sway.
        switch (phase) {
            case 0 -> {
                pose(m.field_3391, 0.28f, 0, 0, k);
                // stepTo snaps from the previous side to the new one within the first quarter of
                // each beat (0.125 seconds) and then holds.
                pose(m.field_3398, 0.35f, 0.15f * stepTo(prevSide, side, fr), 0.20f * stepTo(prevSide, side, fr), k);
                pose(m.field_3401, -1.5f + tremble, -0.12f, 0.10f, k);
                pose(m.field_27433, -1.5f - tremble, 0.12f, -0.10f, k);
                pose(m.field_3392, side > 0 ? -0.95f * stomp : 0f, 0, 0.05f, k);
                pose(m.field_3397, side < 0 ? -0.95f * stomp : 0f, 0, -0.05f, k);
                lift(side > 0 ? m.field_3392 : m.field_3397, 1.0f * stomp, k);
                hop(m, 0.5f * (1f - stomp), k);
            }
            case 1 -> {
                float head = 0.5f * stepTo(prevSide, side, fr);
                pose(m.field_3391, 0.22f, 0, 0, k);
                pose(m.field_3398, 0.25f, 0, head, k);
                pose(m.field_3401, -1.25f + tremble * 2f, -0.25f, 0.45f, k);
                pose(m.field_27433, -1.25f - tremble * 2f, 0.25f, -0.45f, k);
                pose(m.field_3392, 0f, 0, 0.10f, k);
                pose(m.field_3397, 0f, 0, -0.10f, k);
                hop(m, 0.4f * (1f - snap(fr)), k);
            }
            case 2 -> {
                // Section 2 flips its side every two beats, and hf is the fraction within that
                // two-beat span, so the sway snap lasts a quarter of one second.
                int half = bi / 2;
                float hs = (half & 1) == 0 ? 1f : -1f;
                float hp = -hs;
                float hf = beat / 2f - (float) Math.floor(beat / 2f);
                float sway = stepTo(hp, hs, hf);
                pose(m.field_3391, 0.1f, 0, 0.2f * sway, k);
                pose(m.field_3398, 0.1f, 0, -0.25f * sway, k);
                pose(m.field_3401, -0.3f, 0, 1.2f + 1.0f * sway, k);
                pose(m.field_27433, -0.3f, 0, -(1.2f - 1.0f * sway), k);
                pose(m.field_3392, 0f, 0, 0.35f + 0.15f * stomp, k);
                pose(m.field_3397, 0f, 0, -(0.35f + 0.15f * stomp), k);
                hop(m, 0.5f * stomp, k);
            }
            default -> {
                float sw = (float) Math.sin(beat * Math.PI);
                pose(m.field_3391, 0.15f, 0.3f * sw, 0, k);
                pose(m.field_3398, 0.15f, -0.25f * sw, 0.2f * sw, k);
                pose(m.field_3401, -0.55f, 0, 0.9f + 0.7f * sw, k);
                pose(m.field_27433, -0.55f, 0, -(0.9f - 0.7f * sw), k);
                pose(m.field_3392, 0f, 0, 0.2f, k);
                pose(m.field_3397, 0f, 0, -0.2f, k);
                hop(m, 0.4f * stomp, k);
            }
        }
    }

    // {right arm pitch, right arm roll, left arm pitch, left arm roll, head yaw}
    private static final float[][] ROBOT_POSES = {
        { -QUARTER, 0f, 0f, -0.05f, 0.7f },
        { 0f, QUARTER, -QUARTER, 0f, -0.7f },
        { -QUARTER, 0f, -QUARTER, 0f, 0.7f },
        { 0f, QUARTER, 0f, -QUARTER, -0.7f },
    };

    /**
     * Two beats per second; each beat moves from the previous ROBOT_POSES row to the next,
     * reaching it after a quarter beat and holding, so the motion looks like stop-and-go.
     */
    private static void robot(class_572<?> m, float t, float k) {
        float beat = t * 2f;
        int bi = beatIndex(beat);
        float fr = beatFrac(beat);
        float[] cur = ROBOT_POSES[bi & 3];
        // (bi + 3) & 3 is the row before bi modulo 4, so beat 0 starts from row 3 and the four
        // rows loop without a jump.
        float[] prev = ROBOT_POSES[(bi + 3) & 3];
        // The same snap weight drives arms, head, body yaw and the alternating leg lift, so every
        // part arrives at the same moment.
        float e = snap(fr);
        pose(m.field_3401, prev[0] + (cur[0] - prev[0]) * e, 0, prev[1] + (cur[1] - prev[1]) * e, k);
        pose(m.field_27433, prev[2] + (cur[2] - prev[2]) * e, 0, prev[3] + (cur[3] - prev[3]) * e, k);
        pose(m.field_3398, 0, prev[4] + (cur[4] - prev[4]) * e, 0, k);
        pose(m.field_3391, 0, 0.25f * ((bi & 1) == 0 ? 1f : -1f) * e, 0, k);
        pose(m.field_3392, (bi & 1) == 0 ? -0.35f * e : 0f, 0, 0, k);
        pose(m.field_3397, (bi & 1) == 1 ? -0.35f * e : 0f, 0, 0, k);
    }

    /**
     * Poses the disco emote at two beats per second. The side changes every two beats, arm roles
     * swap with the sign of the side value, and the figure bounces on every beat.
     */
    private static void disco(class_572<?> m, float t, float k) {
        float beat = t * 2f;
        int bi = beatIndex(beat);
        float fr = beatFrac(beat);
        // side is +1 for beats 0 and 1, -1 for beats 2 and 3, and so on, so the point changes
        // sides once per second.
        float side = (bi / 2 & 1) == 0 ? 1f : -1f;
        float prevSide = -side;
        float hf = beat / 2f - (float) Math.floor(beat / 2f);
        // s snaps from the old side to the new one during the first quarter of the two-beat span
        // (0.25 seconds); body and head yaw turn with it in opposite directions.
        float s = stepTo(prevSide, side, hf);
        float bounce = (float) Math.abs(Math.sin(Math.PI * fr));
        pose(m.field_3391, 0, 0.20f * s, 0.12f * s, k);
        pose(m.field_3398, 0, -0.20f * s, -0.10f * s, k);
        float up = 2.35f, hip = 0.35f;
        // The arm roles swap when s crosses zero in the middle of the snap, so one arm goes up and
        // the other drops to the hip at the same moment.
        float ra = s > 0 ? up : hip;
        float la = s > 0 ? -hip : -up;
        pose(m.field_3401, s > 0 ? -0.35f : 0.1f, 0, ra, k);
        pose(m.field_27433, s > 0 ? 0.1f : -0.35f, 0, la, k);
        pose(m.field_3392, 0, 0, 0.12f + 0.12f * s, k);
        pose(m.field_3397, 0, 0, -(0.12f - 0.12f * s), k);
        hop(m, -0.8f * bounce, k);
    }
}
