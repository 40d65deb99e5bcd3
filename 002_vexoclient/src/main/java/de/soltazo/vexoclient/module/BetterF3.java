/*
 * Builds a movable debug overlay from a fixed set of value kinds, each backed by a toggleable card
 * whose settings the constructor registers. compute() produces each value as a Line of label,
 * value and colour, and line() limits recomputation to one per kind every 50 ms. In the separate
 * arrangement each kind is drawn by its own F3Item, and tick() copies this module's enabled state
 * and styling into every item. In the block arrangement the module renders itself: blockLines()
 * gathers the active kinds into one list, and baseWidth, baseHeight and drawContent share it
 * through a second 50 ms cache. tick() also tracks smoothed horizontal speed and restarts the
 * session timer when the connection changes.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.StreamerMode;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_746;

/**
 * F3 frei verschiebbar. Jedes angezeigte Element ist ein eigenes Widget und damit einzeln
 * verschieb- und skalierbar. Per Schalter kommt alles wieder in einen Textblock wie bei normalem F3.
 */
final class BetterF3 extends Module {

    /**
     * Declaration order fixes the order of the widgets and of the block rows, and ordinal()
     * indexes cache and cachedAt. id is the card key, and for X, Y and Z it also supplies the
     * uppercase letters of the combined coordinate label. defOn is each card's initial state.
     */
    enum Kind {
        FPS("fps", "FPS", "Bilder pro Sekunde, Farbe nach Wert.", true),
        X("x", "X-Koordinate", "Deine Position in Ost/West-Richtung.", true),
        Y("y", "Y-Koordinate", "Deine Hoehe.", true),
        Z("z", "Z-Koordinate", "Deine Position in Nord/Sued-Richtung.", true),
        FACING("facing", "Blickrichtung", "Himmelsrichtung und Blickwinkel.", false),
        CHUNK("chunk", "Chunk", "In welchem Chunk du bist (und wo darin).", false),
        DIMENSION("dimension", "Dimension", "Oberwelt, Nether oder Ende.", false),
        NETHER("nether", "Nether-Umrechnung", "Koordinaten im Nether bzw. in der Oberwelt (1 : 8).", false),
        BIOME("biome", "Biom", "Das Biom, in dem du stehst.", false),
        LIGHT("light", "Lichtlevel", "Helligkeit an deiner Position (0 bis 15).", false),
        TARGET("target", "Zielblock", "Block, auf den du schaust, mit Position.", false),
        PING("ping", "Ping", "Verzoegerung zum Server in Millisekunden.", false),
        SPEED("speed", "Geschwindigkeit", "Wie schnell du dich bewegst (Bloecke pro Sekunde).", false),
        CLOCK("clock", "Uhrzeit", "Die echte Uhrzeit deines Computers.", false),
        WORLDTIME("worldtime", "Welt-Zeit", "Die Uhrzeit in Minecraft und der Tag.", false),
        MEMORY("memory", "Speicher (RAM)", "Genutzter Arbeitsspeicher des Spiels.", false),
        SERVER("server", "Server", "Adresse des Servers, auf dem du spielst (im Streamer-Modus versteckt).", false),
        SESSION("session", "Spielzeit", "Wie lange du schon in dieser Welt bzw. auf diesem Server bist.", false),
        HAND("hand", "Haltbarkeit (Hand)", "Haltbarkeit des Werkzeugs in deiner Hand, rot wenn fast kaputt.", false);

        final String id;
        final String label;
        final String desc;
        final boolean defOn;

        Kind(String id, String label, String desc, boolean defOn) {
            this.id = id;
            this.label = label;
            this.desc = desc;
            this.defOn = defOn;
        }

        /**
         * blockLines uses this to fold the three coordinate kinds into one row when coordOneLine
         * is set.
         */
        boolean isCoord() {
            return this == X || this == Y || this == Z;
        }
    }

    /**
     * Fixed opaque ARGB tints that X, Y and Z values use instead of the module colour while
     * axisColors is on.
     */
    private static final int AXIS_X = 0xFFFF6666;
    private static final int AXIS_Y = 0xFF66FF66;
    private static final int AXIS_Z = 0xFF6699FF;

    private static final DateTimeFormatter CLOCK =
            DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter CLOCK_SEC =
            DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Filled once in the constructor with one card per Kind; active() treats a missing entry as
     * inactive.
     */
    private final Map<Kind, SubFeature> cards = new EnumMap<>(Kind.class);
    /**
     * Holds one widget per Kind, in enum order; tick() pushes this module's styling into each of
     * them.
     */
    private final List<F3Item> items = new ArrayList<>();

    private int arrangement = 0; // 0 = einzeln, 1 = Ein Block
    private boolean showLabels = true;
    private int labelColor = 0xFFAAAAAA;
    private boolean coordOneLine = false;
    /**
     * Index of the coordinate format: 0 block number, 1 decimal, 2 both. num() treats any other
     * value like 0.
     */
    private int coordFormat = 0;
    /**
     * Slider range is 1 to 3; num() rounds it to get the number of fraction digits.
     */
    private float decimals = 2;
    private boolean axisColors = false;
    private boolean fpsColor = true;
    private int fpsStyle = 0;
    /**
     * 0 name, 1 name with axis, 2 angles, 3 name with angles; facingText falls back to name with
     * axis for any other value.
     */
    private int facingFormat = 1;
    private boolean eightWay = false;
    private boolean chunkInner = true;
    private boolean clockSeconds = false;
    private int worldClock = 0;
    private boolean worldDay = true;

    /**
     * Horizontal position from the previous tick, meaningful only while haveLast is true; speed
     * holds the smoothed value in blocks per second.
     */
    private double lastX, lastZ;
    private boolean haveLast;
    private float speed;

    /**
     * Last computed Line per kind, indexed by ordinal; it stays null for kinds whose compute
     * branch yields null.
     */
    private final Line[] cache = new Line[Kind.values().length];
    /**
     * sessionConn is the connection object seen on the previous tick. sessionStart is when it last
     * changed to a non-null value, or 0 while there is none.
     */
    private Object sessionConn;
    private long sessionStart;

    /**
     * Starts at zero, so the current time is far past 50 ms and each kind computes on its first
     * line() call.
     */
    private final long[] cachedAt = new long[Kind.values().length];
    /**
     * Result of blockLines shared by its three block-mode callers within one 50 ms window.
     */
    private List<Line> blockCache = new ArrayList<>();
    private long blockCachedAt;

    BetterF3() {
        super("betterf3", "Better F3", false, 6, 6);
        addSetting(Setting.choice("arrangement", "Anordnung",
                new String[]{"Einzeln (jedes Element frei verschiebbar)", "Ein Block (alles untereinander)"},
                () -> arrangement, v -> arrangement = v));
        addSetting(Setting.toggle("labels", "Beschriftungen anzeigen", () -> showLabels, v -> showLabels = v));
        addSetting(Setting.color("labelcolor", "Farbe der Beschriftung", () -> labelColor, v -> labelColor = v));
        addSetting(Setting.choice("coordformat", "Koordinaten-Format",
                new String[]{"Ganzzahl (Block)", "Dezimal", "Beides"}, () -> coordFormat, v -> coordFormat = v));
        addSetting(Setting.slider("decimals", "Nachkommastellen", 1, 3, 1, "", () -> decimals, v -> decimals = v));
        addSetting(Setting.toggle("axiscolors", "Achsen farbig (X rot, Y gruen, Z blau)", () -> axisColors, v -> axisColors = v));
        addSetting(Setting.toggle("coordoneline", "X Y Z in einer Zeile (nur bei \"Ein Block\")", () -> coordOneLine, v -> coordOneLine = v));

        // Creates one card per kind and attaches kind-specific settings; kinds without extra
        // options take the empty default branch.
        for (Kind k : Kind.values()) {
            SubFeature card = feature(k.id, k.label, k.desc, k.defOn);
            cards.put(k, card);
            switch (k) {
                case FPS -> {
                    card.add(Setting.toggle("fps.color", "Farbe nach Wert (gruen / gelb / rot)",
                            () -> fpsColor, v -> fpsColor = v));
                    card.add(Setting.choice("fps.style", "Schreibweise",
                            new String[]{"FPS: 120", "120 FPS"}, () -> fpsStyle, v -> fpsStyle = v));
                }
                case FACING -> {
                    card.add(Setting.choice("facing.format", "Format",
                            new String[]{"Name", "Name + Achse", "Winkel", "Name + Winkel"},
                            () -> facingFormat, v -> facingFormat = v));
                    card.add(Setting.toggle("facing.eight", "8 Richtungen (mit Nordost usw.)",
                            () -> eightWay, v -> eightWay = v));
                }
                case CHUNK -> card.add(Setting.toggle("chunk.inner", "Position im Chunk zeigen",
                        () -> chunkInner, v -> chunkInner = v));
                case CLOCK -> card.add(Setting.toggle("clock.seconds", "Sekunden anzeigen",
                        () -> clockSeconds, v -> clockSeconds = v));
                case WORLDTIME -> {
                    card.add(Setting.choice("worldtime.format", "Format",
                            new String[]{"24 Stunden", "12 Stunden"}, () -> worldClock, v -> worldClock = v));
                    card.add(Setting.toggle("worldtime.day", "Tag mitzaehlen",
                            () -> worldDay, v -> worldDay = v));
                }
                default -> {
                }
            }
        }

        // Widgets start in a column at x 6, 13 pixels apart, so the last of the 19 kinds sits at y
        // 6 + 18 * 13 = 240.
        int row = 0;
        for (Kind k : Kind.values()) {
            items.add(new F3Item(this, k, 6, 6 + row * 13));
            row++;
        }
    }

    /** Die Einzel-Elemente fuer den HUD-Editor. */
    List<F3Item> items() {
        return items;
    }

    boolean separate() {
        return arrangement == 0;
    }

    boolean labels() {
        return showLabels;
    }

    int labelColor() {
        return labelColor;
    }

    boolean active(Kind k) {
        SubFeature c = cards.get(k);
        return c != null && c.active();
    }

    @Override
    public boolean draggable() {
        // Im "Ein Block"-Modus zeigt das Modul selbst den Textblock und ist verschieb-/skalierbar.
        return !separate();
    }

    @Override
    public void render(class_332 context, class_310 mc) {
        // In separate mode the F3Item widgets show the values, so the module's own block is
        // skipped.
        if (separate()) {
            return;
        }
        super.render(context, mc);
    }

    @Override
    public void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        for (int i = 0; i < items.size(); i++) {
            F3Item item = items.get(i);
            // An item shows only when the module is on, the arrangement is separate, a player
            // exists and the item's own card is active. The styling fields below mirror the
            // module's own, so all widgets look alike.
            item.enabled = enabled && separate() && player != null && active(item.kind());
            item.scale = scale;
            item.color = color;
            item.shadow = shadow;
            item.background = background;
            item.bgColor = bgColor;
            item.bgOpacity = bgOpacity;
            item.bgArgb = bgArgb;
            item.rounded = rounded;
            item.border = border;
        }

        // Any change of connection object, including to or from null, restarts the session timer;
        // with no connection sessionStart is 0, which SESSION shows as 0:00:00.
        Object conn = mc.method_1562();
        if (conn != sessionConn) {
            sessionConn = conn;
            sessionStart = conn == null ? 0 : System.currentTimeMillis();
        }
        // Dropping the last position means the first tick after a player reappears only records a
        // position, so no speed comes from the gap.
        if (player == null) {
            haveLast = false;
            return;
        }

        if (haveLast) {
            double dx = player.method_23317() - lastX;
            double dz = player.method_23321() - lastZ;
            // Horizontal distance per tick times 20 gives blocks per second at 20 ticks per
            // second; for example, moving 0.2 blocks reads 4.0.
            float now = (float) (Math.sqrt(dx * dx + dz * dz) * 20.0);
            // Exponential smoothing closes a quarter of the gap each tick. Going from 0 toward a
            // steady 4.0, it reads 1.0, then 1.75, then about 2.31.
            speed += (now - speed) * 0.25f;
        }
        lastX = player.method_23317();
        lastZ = player.method_23321();
        haveLast = true;
    }

    /** Ein bereits dargestellter Wert. */
    record Line(String label, String value, int valueColor) {
    }

    private String num(double v) {
        // Rounding decimals gives the format, so 2 becomes "%.2f". Locale.ROOT keeps a dot as the
        // separator.
        String dec = String.format(Locale.ROOT, "%." + Math.round(decimals) + "f", v);
        return switch (coordFormat) {
            case 1 -> dec;
            // Floor instead of truncation gives the block coordinate; for example, -0.3 with two
            // digits reads "-1 (-0.30)".
            case 2 -> ((int) Math.floor(v)) + " (" + dec + ")";
            default -> String.valueOf((int) Math.floor(v));
        };
    }

    private String facingText(class_746 p) {
        // Without a player, the facing is computed for yaw and pitch 0.
        float yaw = p == null ? 0f : class_3532.method_15393(p.method_36454());
        float pitch = p == null ? 0f : p.method_36455();
        // Minecraft: yaw 0 = Sueden (+Z), yaw 90 = Westen (-X).
        String name;
        String axis;
        // Brings any yaw into 0 to 360, including negative input; for example, -90 becomes 270.
        float deg = (yaw % 360f + 360f) % 360f;
        if (eightWay) {
            String[] names = {"Sueden", "Suedwesten", "Westen", "Nordwesten",
                    "Norden", "Nordosten", "Osten", "Suedosten"};
            String[] axes = {"+Z", "+Z -X", "-X", "-Z -X", "-Z", "-Z +X", "+X", "+Z +X"};
            // Rounds to the nearest 45-degree sector and wraps with floorMod. So 350 degrees gives
            // 7.78, rounded to 8, wrapped to 0 (south), and 100 degrees gives index 2 (west).
            int i = Math.floorMod(Math.round(deg / 45f), 8);
            name = names[i];
            axis = axes[i];
        } else {
            String[] names = {"Sueden", "Westen", "Norden", "Osten"};
            String[] axes = {"+Z", "-X", "-Z", "+X"};
            // The same with 90-degree sectors: 135 degrees gives 1.5, which rounds up to 2
            // (north).
            int i = Math.floorMod(Math.round(deg / 90f), 4);
            name = names[i];
            axis = axes[i];
        }
        // Shows the yaw as returned by method_15393 and the raw pitch, not the normalised deg.
        String angle = String.format(Locale.ROOT, "%.1f / %.1f", yaw, pitch);
        return switch (facingFormat) {
            case 0 -> name;
            case 2 -> angle;
            case 3 -> name + " (" + angle + ")";
            default -> name + " (" + axis + ")";
        };
    }

    /**
     * Thresholds: 60 and above is green, 30 to 59 yellow, below 30 red.
     */
    private static int fpsTint(int fps) {
        if (fps >= 60) return 0xFF55FF55;
        if (fps >= 30) return 0xFFFFFF55;
        return 0xFFFF5555;
    }

    /** Pfad der aktuellen Dimension; ohne geladene Welt wird die Oberwelt angenommen. */
    static String dimensionPath(class_310 mc) {
        if (mc.field_1687 == null) {
            return "overworld";
        }
        // Keeps only the path part of the dimension identifier, which dimensionName matches
        // against.
        return mc.field_1687.method_27983().method_29177().method_12832();
    }

    /** Anzeigename der Dimension. */
    static String dimensionName(String path) {
        return switch (path) {
            case "overworld" -> "Oberwelt";
            case "the_nether" -> "Nether";
            case "the_end" -> "Ende";
            // Unknown dimensions show their path with underscores turned into spaces.
            default -> path.replace('_', ' ');
        };
    }

    /** Der Anzeigetext eines Elements, jeweils fuer 50 ms gecacht. */
    Line line(Kind k, class_310 mc) {
        int i = k.ordinal();
        long now = System.currentTimeMillis();
        // Recomputes only after more than 50 ms; within that window every caller gets the same
        // Line, which may be null.
        if (now - cachedAt[i] > 50) {
            cache[i] = compute(k, mc);
            cachedAt[i] = now;
        }
        return cache[i];
    }

    private Line compute(Kind k, class_310 mc) {
        class_746 p = mc.field_1724;
        // Im HUD-Editor zeigen manche Elemente Beispielwerte statt nichts.
        final boolean preview = mc.field_1755 instanceof HudEditorScreen;
        return switch (k) {
            case FPS -> {
                int fps = mc.method_47599();
                // Colour by value replaces the module colour unless fpsColor is off.
                int tint = fpsColor ? fpsTint(fps) : color;
                yield fpsStyle == 1
                        ? new Line("", fps + " FPS", tint)
                        : new Line("FPS: ", String.valueOf(fps), tint);
            }
            // Without a player, the coordinates show 0, 64, 0.
            case X -> new Line("X: ", num(p == null ? 0 : p.method_23317()), axisColors ? AXIS_X : color);
            case Y -> new Line("Y: ", num(p == null ? 64 : p.method_23318()), axisColors ? AXIS_Y : color);
            case Z -> new Line("Z: ", num(p == null ? 0 : p.method_23321()), axisColors ? AXIS_Z : color);
            case FACING -> new Line("Blick: ", facingText(p), color);
            case CHUNK -> {
                int bx = p == null ? 0 : (int) Math.floor(p.method_23317());
                int bz = p == null ? 0 : (int) Math.floor(p.method_23321());
                // Shifting right by 4 floors the division by 16 also for negatives, and & 15 gives
                // the offset 0 to 15; block -1 is chunk -1 at offset 15.
                String s = (bx >> 4) + " / " + (bz >> 4);
                if (chunkInner) {
                    s += " (" + (bx & 15) + " / " + (bz & 15) + ")";
                }
                yield new Line("Chunk: ", s, color);
            }
            case DIMENSION -> new Line("Dimension: ", dimensionName(dimensionPath(mc)), color);
            case NETHER -> {
                String dim = dimensionPath(mc);
                // Keine Koordinaten-Umrechnung im Ende.
                if (p == null || "the_end".equals(dim)) {
                    // Outside the editor preview this kind yields null, which blockLines and
                    // combinedCoords skip.
                    yield preview ? new Line("Nether: ", "0 / 0", color) : null;
                }
                boolean inNether = "the_nether".equals(dim);
                // In the Nether the position is multiplied by 8 and labelled Oberwelt; elsewhere
                // it is divided by 8, so x 800 shows Nether 100.
                double f = inNether ? 8.0 : 0.125;
                yield new Line(inNether ? "Oberwelt: " : "Nether: ",
                        (int) Math.floor(p.method_23317() * f) + " / " + (int) Math.floor(p.method_23321() * f), color);
            }
            case BIOME -> {
                String b = "plains";
                if (mc.field_1687 != null && p != null) {
                    // A biome without a key shows "?"; without a world or player the default
                    // "plains" is shown.
                    b = mc.field_1687.method_23753(p.method_24515()).method_40230()
                            .map(key -> key.method_29177().method_12832()).orElse("?");
                }
                yield new Line("Biom: ", b.replace('_', ' '), color);
            }
            case LIGHT -> {
                // Falls back to 15 without a world or player.
                int light = mc.field_1687 == null || p == null ? 15
                        : mc.field_1687.method_22339(p.method_24515());
                yield new Line("Licht: ", String.valueOf(light), color);
            }
            case TARGET -> {
                class_239 hit = mc.field_1765;
                // The name and position appear only when the hit is a class_3965 whose type equals
                // field_1332; anything else shows "-".
                if (mc.field_1687 != null && hit instanceof class_3965 bh
                        && hit.method_17783() == class_239.class_240.field_1332) {
                    class_2338 pos = bh.method_17777();
                    String name = mc.field_1687.method_8320(pos).method_26204().method_9518().getString();
                    yield new Line("Ziel: ", name + " (" + pos.method_10263() + " " + pos.method_10264() + " "
                            + pos.method_10260() + ")", color);
                }
                yield new Line("Ziel: ", "-", color);
            }
            case PING -> {
                int ping = 0;
                // Ping stays 0 without a connection or player, or when no entry exists for the
                // player's id.
                if (mc.method_1562() != null && p != null) {
                    class_640 entry =
                            mc.method_1562().method_2871(p.method_5667());
                    ping = entry == null ? 0 : entry.method_2959();
                }
                yield new Line("Ping: ", ping + " ms", color);
            }
            case SPEED -> new Line("Speed: ", String.format(Locale.ROOT, "%.1f b/s", speed), color);
            case CLOCK -> new Line("Zeit: ",
                    LocalTime.now().format(clockSeconds ? CLOCK_SEC : CLOCK), color);
            case WORLDTIME -> {
                // Without a world, time 6000 is used, which reads 12:00 with day 1.
                long time = mc.field_1687 == null ? 6000 : mc.field_1687.method_8532();
                long day = time / 24000;
                long tod = Math.floorMod(time, 24000L);
                // Tick 0 reads 06:00 and each 1000 ticks are an hour. For example, tick 18500
                // gives hour (18 + 6) % 24 = 0 and minute 500 * 60 / 1000 = 30, so it reads 00:30.
                int hour = (int) ((tod / 1000 + 6) % 24);
                int minute = (int) (tod % 1000 * 60 / 1000);
                String text;
                if (worldClock == 1) {
                    // The 12-hour form shows hour 0 as 12 AM and 13 as 1 PM.
                    int h12 = hour % 12 == 0 ? 12 : hour % 12;
                    text = String.format(Locale.ROOT, "%d:%02d %s", h12, minute, hour < 12 ? "AM" : "PM");
                } else {
                    text = String.format(Locale.ROOT, "%02d:%02d", hour, minute);
                }
                if (worldDay) {
                    // Days count from 1, so ticks 0 to 23999 are day 1.
                    text += " (Tag " + (day + 1) + ")";
                }
                yield new Line("Welt: ", text, color);
            }
            case MEMORY -> {
                Runtime rt = Runtime.getRuntime();
                // Used heap is total minus free memory, shown in MiB against the maximum heap.
                long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
                yield new Line("RAM: ", used + " / " + rt.maxMemory() / (1024 * 1024) + " MB", color);
            }
            case SERVER -> {
                class_642 server = mc.method_1558();
                // Shows the address field when server info exists. Otherwise it shows
                // "Einzelspieler" if method_1576 returns something, else "-".
                String addr = server != null ? server.field_3761
                        : (mc.method_1576() != null ? "Einzelspieler" : "-");
                // Streamer mode masks only a server address, never the single-player text.
                if (server != null && StreamerMode.hidesNames()) {
                    addr = "versteckt";
                }
                yield new Line("Server: ", addr, color);
            }
            case SESSION -> {
                // Splits seconds into h:mm:ss; for example, 3725 s gives 1:02:05.
                long sec = sessionStart == 0 ? 0 : (System.currentTimeMillis() - sessionStart) / 1000;
                yield new Line("Spielzeit: ", String.format(Locale.ROOT, "%d:%02d:%02d",
                        sec / 3600, sec / 60 % 60, sec % 60), color);
            }
            case HAND -> {
                // Items for which method_7963 is false show "-", or a sample value in the editor
                // preview.
                if (p == null || !p.method_6047().method_7963()) {
                    yield new Line("Hand: ", preview ? "1200 / 1561" : "-", color);
                }
                class_1799 stack = p.method_6047();
                int left = stack.method_7936() - stack.method_7919();
                // Whole percent left, with Math.max avoiding division by zero. For example, 150 of
                // 1561 gives 9 %, tinted red; up to 25 % is orange, and above that the module
                // colour is used.
                int pct = left * 100 / Math.max(1, stack.method_7936());
                int tint = pct <= 10 ? 0xFFFF5A5A : pct <= 25 ? 0xFFFFB02E : color;
                yield new Line("Hand: ", left + " / " + stack.method_7936(), tint);
            }
        };
    }

    /** X, Y und Z zusammen in einer Zeile. */
    private Line combinedCoords(class_310 mc) {
        StringBuilder sb = new StringBuilder();
        StringBuilder axes = new StringBuilder();
        // Joins only active coordinates with a non-null line, and the label names just those axes;
        // X and Z alone give "XZ: " with "10 / -4".
        for (Kind k : new Kind[]{Kind.X, Kind.Y, Kind.Z}) {
            if (active(k)) {
                Line ln = line(k, mc);
                if (ln != null) {
                    sb.append(sb.length() > 0 ? " / " : "").append(ln.value());
                    axes.append(k.id.toUpperCase(Locale.ROOT));
                }
            }
        }
        // Returns null when nothing is active, so blockLines adds no row.
        return sb.length() == 0 ? null : new Line(axes + ": ", sb.toString(), color);
    }

    private List<Line> blockLines(class_310 mc) {
        long now = System.currentTimeMillis();
        // Within 50 ms of the last build the same list is returned, so width, height and drawing
        // in one frame agree on the rows.
        if (now - blockCachedAt <= 50) {
            return blockCache;
        }
        List<Line> lines = new ArrayList<>();
        boolean coordsDone = false;
        for (Kind k : Kind.values()) {
            if (!active(k)) {
                continue;
            }
            // The first coordinate kind reached inserts the combined row in its place; later
            // coordinate kinds add nothing.
            if (coordOneLine && k.isCoord()) {
                if (!coordsDone) {
                    coordsDone = true;
                    Line combined = combinedCoords(mc);
                    if (combined != null) {
                        lines.add(combined);
                    }
                }
            } else {
                Line ln = line(k, mc);
                if (ln != null) {
                    lines.add(ln);
                }
            }
        }
        // A placeholder row keeps the box at a non-zero size when no kind is shown.
        if (lines.isEmpty()) {
            lines.add(new Line("", "Better F3", color));
        }
        blockCache = lines;
        blockCachedAt = now;
        return lines;
    }

    private String shownLabel(Line ln) {
        return showLabels ? ln.label() : "";
    }

    @Override
    public int baseWidth(class_310 mc) {
        int w = 0;
        for (Line ln : blockLines(mc)) {
            w = Math.max(w, VexoUI.tw(mc.field_1772, shownLabel(ln) + ln.value()));
        }
        // Adds 4 pixels of padding on each side, matching the text start at x 4 in drawContent.
        return w + 8;
    }

    @Override
    public int baseHeight(class_310 mc) {
        // 10 pixels per row plus 3; for example, 5 rows give 53.
        return blockLines(mc).size() * 10 + 3;
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        drawBox(context, baseWidth(mc), baseHeight(mc));
        int y = 3;
        for (Line ln : blockLines(mc)) {
            int x = 4;
            String label = shownLabel(ln);
            if (!label.isEmpty()) {
                VexoUI.t(context, mc.field_1772, label, x, y, labelColor);
                // The value starts right after the label's measured width.
                x += VexoUI.tw(mc.field_1772, label);
            }
            VexoUI.t(context, mc.field_1772, ln.value(), x, y, ln.valueColor());
            y += 10;
        }
    }
}
