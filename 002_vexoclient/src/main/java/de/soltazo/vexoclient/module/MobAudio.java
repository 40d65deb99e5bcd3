/*
 * Scales mob sounds per mob and overall, and shows arrows around the crosshair that point towards
 * recently heard dangerous sounds. The constructor fills VOL from GROUPS and adds one slider per
 * mob, and the static volumeFactor turns a sound's path into a factor from VOL and master. In
 * tick, a sound listener is registered once; it calls heard, which filters through DANGER and
 * range and stores Hit records. drawContent prunes expired hits and draws them. HITS is only
 * touched under its own lock. shieldHook uses SEEN to pass each shield-break sound on only once.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1113;
import net.minecraft.class_1145;
import net.minecraft.class_1146;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Mob-Audio – stellt jede Mob-Lautstärke einzeln ein. Zusätzlich eine
 * Richtungsanzeige: um das Fadenkreuz erscheint ein Pfeil in Richtung
 * einer Warnung.
 */
public final class MobAudio extends Module {

    // Gruppen: (Gruppenname, "mobId:Anzeigename")
    private static final String[][] GROUPS = {
            {"Monster",
                    "zombie:Zombie", "husk:Wüstenzombie", "drowned:Ertrunkener",
                    "zombie_villager:Zombiedorfbewohner", "skeleton:Skelett", "stray:Eiswanderer",
                    "bogged:Sumpfskelett", "creeper:Creeper", "spider:Spinne", "cave_spider:Höhlenspinne",
                    "enderman:Enderman", "witch:Hexe", "slime:Schleim", "phantom:Phantom",
                    "silverfish:Silberfischchen", "endermite:Endermite", "pillager:Plünderer",
                    "vindicator:Diener", "evoker:Magier", "vex:Plagegeist", "ravager:Verwüster",
                    "breeze:Breeze", "creaking:Knarz", "warden:Warden", "guardian:Wächter",
                    "elder_guardian:Großer Wächter"},
            {"Nether & Ende",
                    "ghast:Ghast", "blaze:Lohe", "magma_cube:Magmawürfel", "wither_skeleton:Witherskelett",
                    "piglin:Piglin", "piglin_brute:Piglin-Barbar", "zombified_piglin:Zombifizierter Piglin",
                    "hoglin:Hoglin", "zoglin:Zoglin", "strider:Schreiter", "shulker:Shulker",
                    "wither:Wither", "ender_dragon:Enderdrache"},
            {"Bauernhof & Tiere",
                    "cow:Kuh", "mooshroom:Pilzkuh", "sheep:Schaf", "pig:Schwein", "chicken:Huhn",
                    "rabbit:Kaninchen", "goat:Ziege", "horse:Pferd", "donkey:Esel", "mule:Maultier",
                    "llama:Lama", "camel:Kamel", "bee:Biene", "fox:Fuchs", "panda:Panda",
                    "polar_bear:Eisbär", "frog:Frosch", "armadillo:Gürteltier", "sniffer:Schnüffler", "bat:Fledermaus"},
            {"Haustiere & Dorf",
                    "villager:Dorfbewohner", "wandering_trader:Fahrender Händler", "iron_golem:Eisengolem",
                    "snow_golem:Schneegolem", "cat:Katze", "ocelot:Ozelot", "wolf:Wolf",
                    "parrot:Papagei", "allay:Hilfsgeist"},
            {"Wasser",
                    "dolphin:Delfin", "turtle:Schildkröte", "axolotl:Axolotl", "squid:Tintenfisch",
                    "glow_squid:Leuchttintenfisch", "cod:Kabeljau", "salmon:Lachs",
                    "tropical_fish:Tropenfisch", "pufferfish:Kugelfisch", "tadpole:Kaulquappe"},
    };

    /**
     * Per-mob volume in percent, keyed by the id before the colon in GROUPS. It is static, so
     * every instance shares it. Ids missing from it get factor 1 in volumeFactor.
     */
    private static final Map<String, Float> VOL = new LinkedHashMap<>();
    /** Warn-/Geräusch-Mobs für die Richtungsanzeige: sound → [Label, "1" = rot] */
    private static final Map<String, String[]> DANGER = new LinkedHashMap<>();
    static {
        // Keys must equal the full sound path from soundPath. The label is shown, compared in
        // heard to filter Zombie and Spinne, and used to merge nearby hits. The value "1" selects
        // the red colour.
        DANGER.put("entity.creeper.primed", new String[]{"Creeper", "1"});
        DANGER.put("entity.tnt.primed", new String[]{"TNT", "1"});
        DANGER.put("entity.warden.heartbeat", new String[]{"Warden", "1"});
        DANGER.put("entity.warden.emerge", new String[]{"Warden", "1"});
        DANGER.put("entity.warden.roar", new String[]{"Warden", "1"});
        DANGER.put("entity.wither.shoot", new String[]{"Wither", "1"});
        DANGER.put("entity.skeleton.shoot", new String[]{"Skelett", "0"});
        DANGER.put("entity.stray.shoot", new String[]{"Eiswanderer", "0"});
        DANGER.put("entity.ghast.warn", new String[]{"Ghast", "0"});
        DANGER.put("entity.ghast.shoot", new String[]{"Ghast", "0"});
        DANGER.put("entity.blaze.shoot", new String[]{"Lohe", "0"});
        DANGER.put("entity.phantom.swoop", new String[]{"Phantom", "0"});
        DANGER.put("entity.enderman.scream", new String[]{"Enderman", "0"});
        DANGER.put("entity.evoker.prepare_attack", new String[]{"Magier", "0"});
        DANGER.put("entity.witch.throw", new String[]{"Hexe", "0"});
        DANGER.put("entity.zombie.ambient", new String[]{"Zombie", "0"});
        DANGER.put("entity.spider.ambient", new String[]{"Spinne", "0"});
    }

    /**
     * Overall percent, multiplied with the per-mob percent. For example, zombie 50 and master 80
     * give 0.5 × 0.8 = 0.4.
     */
    private float master = 100f;
    private boolean indicator = true;
    /** Ambient-Geräusche von normalen Monstern (Zombie, Spinne) anzeigen. */
    private boolean ambientMobs = false;
    /**
     * showSec is how long a hit stays visible in drawContent, and range is the horizontal radius
     * in blocks that heard accepts.
     */
    private float showSec = 2.5f;
    private float range = 24f;

    // Treffer: aktuelle Warnungen (Label, Farbe, Position, Zeitpunkt)
    private record Hit(String label, boolean red, double x, double z, long t) {}
    /**
     * Holds at most 8 hits, oldest first. The flag listening makes tick register the sound
     * listener only once per process, because it is static.
     */
    private static final List<Hit> HITS = new ArrayList<>();
    private static boolean listening;

    public static volatile boolean volumeHooked;

    /** Bereits verarbeitete Sounds: jeder Sound wird nur einmal geprüft. */
    private static final Map<class_1113, Boolean> SEEN =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Blocksound-Prefixe, die über die Dorfbewohner-Lautstärke laufen. */
    private static final String[] JOB_SITE = {
            "block.composter.", "block.smithing_table.", "block.blastfurnace.", "block.smoker.",
            "block.grindstone.", "block.lectern.", "block.brewing_stand.", "block.cartography_table.",
            "block.stonecutter."};

    /** Meldet Schild-Bruch-Sounds an die Schild-Anzeige. */
    public static void shieldHook(class_1113 sound) {
        // The method returns before touching SEEN while the shield module is off, so sounds
        // passing in that state are not marked as seen.
        if (sound == null || ModuleManager.SHIELD_STATUS == null
                || !ModuleManager.SHIELD_STATUS.enabled) return;
        // put returns the previous value, so a second call with the same sound object stops here.
        // The weak keys let entries disappear once a sound object is no longer referenced.
        if (SEEN.put(sound, Boolean.TRUE) != null) return; // schon gesehen
        String p = soundPath(sound);
        if ("item.shield.break".equals(p)) {
            ModuleManager.SHIELD_STATUS.onBreakSound(sound.method_4784(), sound.method_4779(), sound.method_4778());
        }
    }

    /** Lautstärke-Faktor für einen Sound laut Menü. */
    public static float volumeFactor(class_1113 sound) {
        MobAudio m = ModuleManager.MOB_AUDIO;
        // A disabled module or a null sound leaves volume unchanged at factor 1.
        if (m == null || !m.enabled || sound == null) return 1f;
        String p = soundPath(sound);
        if (p.startsWith("entity.")) {
            // The search starts at index 7, just past "entity.". For example,
            // entity.zombie.ambient yields the id zombie, and a path with no further dot keeps the
            // rest of the string.
            int dot = p.indexOf('.', 7);
            String id = dot < 0 ? p.substring(7) : p.substring(7, dot);
            Float v = VOL.get(id);
            // Paths whose id has no slider, such as entity.tnt.primed giving tnt, stay at 1 and
            // ignore master as well.
            return v == null ? 1f : (v / 100f) * (m.master / 100f);
        }
        // Dorfbewohner-Sounds und Arbeitsplatz-Blöcke neben Dorfbewohnern:
        // unter der Dorfbewohner-Lautstärke mitregeln.
        return p.contains("villager") ? villagerFactor(m) : jobSiteFactor(m, sound, p);
    }

    private static float villagerFactor(MobAudio m) {
        Float v = VOL.get("villager");
        return v == null ? 1f : (v / 100f) * (m.master / 100f);
    }

    private static float jobSiteFactor(MobAudio m, class_1113 sound, String path) {
        Float v = VOL.get("villager");
        // At 100 % for both villager and master the factor would be 1 anyway, so the entity scan
        // below is skipped.
        if (v == null || (v >= 100f && m.master >= 100f)) return 1f;
        boolean job = false;
        for (String j : JOB_SITE) if (path.startsWith(j)) { job = true; break; }
        if (!job) return 1f;
        // Every entity in the list is checked per matching block sound, so cost grows with entity
        // count. The first class_1646 within 2.5 on method_23317 and method_23321 and within 3 on
        // method_23318 of the sound's position decides the factor.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return 1f;
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e instanceof class_1646
                    && Math.abs(e.method_23317() - sound.method_4784()) < 2.5
                    && Math.abs(e.method_23321() - sound.method_4778()) < 2.5
                    && Math.abs(e.method_23318() - sound.method_4779()) < 3) {
                return villagerFactor(m);
            }
        }
        return 1f;
    }

    MobAudio() {
        super("mobaudio", "Mob-Audio", false, 200, 120);

        // Alle Mobs zusammen
        SubFeature all = card("all", "Alle Mobs", "Gesamtlautstärke aller Mob-Geräusche");
        // Besides storing the value, the slider calls autoOn, so lowering it enables the module.
        all.add(Setting.slider("master", "Alle Mobs zusammen", 0, 100, 5, " %",
                () -> master, v -> { master = v; autoOn(v); })
                .tip("Wirkt zusätzlich zu den einzelnen Reglern. 0 % = alle Mobs stumm."));

        for (String[] g : GROUPS) {
            // The card id is the lowercased group name with everything except a–z removed. For
            // example, "Nether & Ende" becomes g_netherende.
            SubFeature card = card("g_" + g[0].toLowerCase(Locale.ROOT)
                    .replaceAll("[^a-z]", ""), g[0], "Lautstärke für jeden Mob einzeln (0 % = stumm)");
            for (int i = 1; i < g.length; i++) {
                // Each entry is split at its first colon; an entry without one would make
                // substring fail with index -1.
                String id = g[i].substring(0, g[i].indexOf(':'));
                String name = g[i].substring(g[i].indexOf(':') + 1);
                // putIfAbsent keeps values already in the static map if the constructor runs
                // again.
                VOL.putIfAbsent(id, 100f);
                card.add(Setting.slider("vol_" + id, name, 0, 100, 5, " %",
                        () -> VOL.getOrDefault(id, 100f), v -> { VOL.put(id, v); autoOn(v); }));
            }
        }

        SubFeature dir = card("dir", "Richtungsanzeige", "Woher kommen gefährliche Geräusche?");
        dir.add(Setting.toggle("indicator", "Pfeile um das Fadenkreuz", () -> indicator, v -> indicator = v)
                .tip("Zischender Creeper, TNT, Warden, Skelett-Schuss, Ghast, Phantom ..."));
        dir.add(Setting.toggle("ambient", "Auch normale Monster-Geräusche (Zombie, Spinne)",
                () -> ambientMobs, v -> ambientMobs = v));
        dir.add(Setting.slider("time", "Anzeigedauer", 1, 6, 0.5f, " s", () -> showSec, v -> showSec = v));
        dir.add(Setting.slider("range", "Reichweite", 8, 48, 2, " Blöcke", () -> range, v -> range = v));
    }

    /** Ein Wert unter 100 % schaltet das Feature ein. */
    private void autoOn(float v) {
        // The method only ever switches the module on, never off. Raising a slider back to 100
        // leaves it enabled.
        if (v < 100 && !enabled) enabled = true;
    }

    /**
     * The fixed 90 × 20 size matches the placeholder drawn in the HUD editor.
     */
    @Override protected int style() { return 0; }
    @Override public int baseWidth(class_310 mc) { return 90; }
    @Override public int baseHeight(class_310 mc) { return 20; }

    /**
     * A null id or any runtime failure yields "". That matches no DANGER key, entity prefix or
     * job-site prefix, so such sounds keep factor 1 and raise no arrow.
     */
    private static String soundPath(class_1113 sound) {
        try { class_2960 id = sound.method_4775(); return id == null ? "" : id.method_12832(); }
        catch (RuntimeException e) { return ""; }
    }

    @Override
    public void tick(class_310 mc) {
        // Registration waits until method_1483 returns non-null and then happens once. The
        // listener does not check enabled itself; heard does.
        if (!listening && mc.method_1483() != null) {
            listening = true;
            mc.method_1483().method_4878(new class_1145() {
                @Override
                public void method_4884(class_1113 sound, class_1146 set, float range) {
                    heard(sound);
                }
            });
        }
    }

    private static void heard(class_1113 sound) {
        MobAudio m = ModuleManager.MOB_AUDIO;
        class_310 mc = class_310.method_1551();
        // Hits are recorded only while the module and its indicator are on and a player exists.
        if (m == null || !m.enabled || !m.indicator || mc.field_1724 == null || sound == null) return;
        String[] d = DANGER.get(soundPath(sound));
        if (d == null) return;
        if (!m.ambientMobs && (d[0].equals("Zombie") || d[0].equals("Spinne"))) return; // nur wenn gewählt

        // Only the horizontal offset is used, so height differences do not count towards range or
        // direction.
        double dx = sound.method_4784() - mc.field_1724.method_23317();
        double dz = sound.method_4778() - mc.field_1724.method_23321();
        // The squared distance is compared with range squared. For example, with range 24 the
        // limit is 576, so dx 20 and dz 15 give 625 and are rejected.
        if (dx * dx + dz * dz > m.range * m.range) return; // außer Reichweite
        // Sounds under one block away are dropped, since their direction would be unstable.
        if (dx * dx + dz * dz < 1) return; // direkt am Spieler

        synchronized (HITS) {
            // gleicher Mob am selben Ort ersetzt den alten Eintrag
            HITS.removeIf(h -> h.label().equals(d[0])
                    && Math.abs(h.x() - sound.method_4784()) < 2 && Math.abs(h.z() - sound.method_4778()) < 2);
            HITS.add(new Hit(d[0], "1".equals(d[1]), sound.method_4784(), sound.method_4778(),
                    System.currentTimeMillis()));
            while (HITS.size() > 8) HITS.remove(0);
        }
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        class_327 font = mc.field_1772;
        if (editor) {
            VexoUI.rrect(context, 0, 0, 90, 20, 8, 0x90000000);
            VexoUI.ts(context, font, "Mob-Audio (Mitte)", 6, 6, 0.8f, 0xFFE6E4F0, false);
            return;
        }
        if (mc.field_1724 == null) return;

        long now = System.currentTimeMillis();
        // Expired hits are pruned under the lock, then copied, so drawing works on a snapshot
        // without holding the lock.
        long life = Math.round(showSec * 1000);
        List<Hit> hits;
        synchronized (HITS) {
            HITS.removeIf(h -> now - h.t() > life);
            hits = new ArrayList<>(HITS);
        }
        if (hits.isEmpty()) return;

        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
        Matrix3x2fStack pose = context.method_51448();

        // Pfeile am Rand, die aus der Kamera-Blickrichtung (Yaw) gedreht werden
        pose.pushMatrix();
        // If the incoming pose is translate(x, y) followed by scale(scale), this composite maps
        // local (0, 0) to the screen centre at scale 1.
        pose.translate(-x / scale + sw / 2f / scale, -y / scale + sh / 2f / scale);
        pose.scale(1f / scale, 1f / scale);

        for (Hit h : hits) {
            double dx = h.x() - mc.field_1724.method_23317(), dz = h.z() - mc.field_1724.method_23321();
            // The bearing atan2(-dx, dz) is in degrees, and subtracting method_36454 makes it
            // relative to the view. For example, dx 0 and dz 10 give 0, and dx -10 and dz 0 give
            // 90.
            float target = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float rel = target - mc.field_1724.method_36454();
            double rad = Math.toRadians(rel);
            // The fade is linear over the last 400 ms and capped at 1. For example, with a life of
            // 2500 ms and an age of 2300 ms, 200 ms remain, giving a = 0.5 and alpha 128.
            float a = Math.min(1f, (life - (now - h.t())) / 400f); // ausblenden
            int alpha = Math.round(255 * Math.max(0, a));
            // Alpha goes in the top byte, and the RGB value comes from the red flag set in heard.
            int col = (alpha << 24) | (h.red() ? 0xFF5A5A : 0xFFB02E);

            float r = 38f;
            // The arrow sits on a circle of radius 38. Using sin for x and -cos for y puts a
            // relative angle of 0 straight above the centre and makes angles grow clockwise.
            float px = (float) (Math.sin(rad) * r), py = (float) (-Math.cos(rad) * r);
            pose.pushMatrix();
            pose.translate(px, py);
            // Rotating by the same angle turns the upward-drawn arrow so it points outward along
            // its radius.
            pose.rotate((float) rad);
            // kleiner gefüllter Pfeil nach oben (= vorne relativ zur Blickrichtung)
            for (int i = 0; i < 5; i++) {
                // Row i spans -i to i+1 at height -4+i, so the rows widen downward into a five-row
                // triangle with its tip at the top.
                context.method_25294(-i, -4 + i, i + 1, -3 + i, col);
            }
            pose.popMatrix();

            // Distanz als Mini-Label
            String dist = Math.round(Math.sqrt(dx * dx + dz * dz)) + "m";
            String label = h.label() + " " + dist;
            // The label sits 14 units further out than the arrow and is centred using its width at
            // the 0.7 draw scale.
            float lx = (float) (Math.sin(rad) * (r + 14)), ly = (float) (-Math.cos(rad) * (r + 14));
            float tw = VexoUI.tw(font, label) * 0.7f;
            VexoUI.ts(context, font, label, lx - tw / 2f, ly - 3, 0.7f, (alpha << 24) | 0xFFFFFF, true);
        }
        pose.popMatrix();
    }
}
