/*
 * Scans a user folder every hundred ticks for PNGs named item=Name.png and turns them into a
 * resource pack, so that an item renamed to that name shows the picture. tick builds a folder
 * signature from file names and timestamps and stops early when nothing changed. Otherwise build
 * groups the rules per item and wraps each item's vanilla definition in a select on the custom
 * name. A daemon thread then writes the pack unless its stamp file already matches, and the main
 * thread switches the pack on. The building flag keeps a second scan from starting while the
 * thread runs.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

/**
 * Builds a resource pack that gives items their own texture by anvil name,
 * from PNG files named <code>item=Name.png</code> in the folder
 * <code>eigene-texturen/</code>.
 */
public final class CustomTextures extends FeatureModule {

    /**
     * Used as the pack's folder name under method_1479, as the pack id "file/" + PACK in isOn and
     * setPack, and as the worker thread's name.
     */
    public static final String PACK = "VexoClient-Texturen";

    /**
     * One reskin: the item id without namespace, the anvil names that select it, and the model id
     * written into the select case, for example "vexotex:item/" plus the file key.
     */
    private record Rule(String item, List<String> names, String model) {}

    /** Built-in reskins; currently none. */
    private static final List<Rule> BUILTIN = List.of();

    /** Fallback models for items whose vanilla definition could not be read. */
    private static final java.util.Map<String, String> DEFAULT_MODEL = java.util.Map.of(
            "note_block", "minecraft:block/note_block",
            "jukebox", "minecraft:block/jukebox");

    /**
     * Pretty-printed and without HTML escaping, so anvil names containing characters such as & or
     * < are written into the item JSON unchanged.
     */
    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    /** Signature of the folder state (file + timestamp) as the repacking trigger. */
    private String signature = "";
    /**
     * Counts scan calls; only the call where the count modulo 100 equals 1 scans, so the very
     * first tick scans at once.
     */
    private int ticks;
    /**
     * Set on the main thread just before the worker starts and cleared in the main-thread
     * callback, so tick skips scanning while a pack is being written.
     */
    private volatile boolean building;
    /**
     * Last status text; the same text is never toasted twice in a row, even after several
     * rebuilds.
     */
    private String lastInfo = "";

    /**
     * Enabled by default. The folder toggle's getter always returns false, so it works as a
     * button: switching it on only opens the folder.
     */
    CustomTextures() {
        super("eigenetexturen", "Eigene Texturen");
        enabled = true;
        addSetting(Setting.toggle("folder", "Ordner „eigene-texturen“ öffnen",
                () -> false, v -> { if (v) openFolder(); })
                .tip("Datei „item=Name.png“ hineinlegen, z. B. "
                        + "„diamond_sword=Lichtschwert.png“ (16×16 bis 256×256). "
                        + "Dann das Item im Amboss genau so nennen."));
    }

    /** The user folder. */
    public static Path folder() {
        return VexoPaths.shared().resolve("eigene-texturen");
    }

    /**
     * Creates the folder first, so a first-time click shows the readme and example file rather
     * than failing on a missing path.
     */
    private static void openFolder() {
        try {
            ensureFolder();
            openDir(folder());
        } catch (Exception e) {
            VexoClient.LOGGER.info("Eigene Texturen: Ordner nicht geöffnet: {}", e.toString());
        }
    }

    /** Opens a folder in the system file manager. */
    private static void openDir(Path dir) {
        // Anything whose os.name holds neither "win" nor "mac" falls back to xdg-open. The child's
        // stdin is closed at once and its error stream is merged, and nothing waits for it to
        // finish.
        String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        String d = dir.toAbsolutePath().toString();
        java.util.List<String> cmd = os.contains("win") ? java.util.List.of("explorer.exe", d)
                : os.contains("mac") ? java.util.List.of("open", d)
                : java.util.List.of("xdg-open", d);
        try {
            new ProcessBuilder(cmd).redirectErrorStream(true).start().getOutputStream().close();
        } catch (Exception ex) {
            VexoClient.LOGGER.info("Ordner nicht geöffnet: {}", ex.toString());
        }
    }

    private static void ensureFolder() throws Exception {
        Path dir = folder();
        // Returns at once when the folder exists, so the readme and the example picture are
        // written only on creation; deleting them later does not bring them back.
        if (Files.isDirectory(dir)) return;
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("LIESMICH.txt"), String.join("\r\n",
                "VexoClient - Eigene Texturen",
                "",
                "Lege hier PNG-Bilder ab. Der Dateiname bestimmt Item und Namen:",
                "   item=Name.png        z. B.  diamond_sword=Lichtschwert.png",
                "                               stick=Zauberstab.png",
                "                               apple=Goldener Donut.png",
                "",
                "- item = Minecraft-ID ohne \"minecraft:\" (steht mit F3+H im Tooltip).",
                "- Name = genau der Name, den du im Amboss eingibst.",
                "- Bild: quadratisch, 16x16, 32x32, 64x64, 128x128 oder 256x256 Pixel.",
                "- Änderungen lädt der Client nach ein paar Sekunden von selbst.",
                "- Nur Spieler mit VexoClient sehen die Textur."
                ), java.nio.charset.StandardCharsets.UTF_8);
        // Example texture, only written when the folder is first created.
        try (java.io.InputStream in = CustomTextures.class
                .getResourceAsStream("/assets/vexoclient/textures/item/zauberstab.png")) {
            // Copied only when the resource is on the classpath; a missing resource leaves the
            // folder with just the readme.
            if (in != null) Files.write(dir.resolve("stick=Zauberstab.png"), in.readAllBytes());
        }
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        // Clearing the signature makes the next scan rebuild and count as a first build, which
        // shows no toast; switching off also removes the pack from the active list.
        signature = "";
        if (!nowEnabled) setPack(mc, false);
    }

    @Override
    public void tick(class_310 mc) {
        // No scan while the module is off, while a build is running, or while field_1687 is null.
        if (!enabled || building || mc.field_1687 == null) return;
        // every ~5s: read the folder, repack only on any change
        if (++ticks % 100 != 1) return;

        java.util.List<Rule> rules = new java.util.ArrayList<>(BUILTIN);
        java.util.Map<String, Path> files = new java.util.LinkedHashMap<>(); // key → file
        StringBuilder sig = new StringBuilder();
        try {
            ensureFolder();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(folder(), "*.png")) {
                for (Path p : ds) {
                    String fn = p.getFileName().toString();
                    int eq = fn.indexOf('=');
                    // Skips names with no '=' or with '=' first, and any file once 200 have been
                    // accepted.
                    if (eq <= 0 || files.size() >= 200) continue;
                    String item = fn.substring(0, eq).trim()
                            .toLowerCase(java.util.Locale.ROOT).replace("minecraft:", "");
                    // Cuts off the four characters of ".png". A file "a=.png" gives an empty name
                    // and is skipped below.
                    String name = fn.substring(eq + 1, fn.length() - 4).trim();
                    if (!item.matches("[a-z0-9_]{1,64}") || name.isEmpty()
                            || name.length() > 50) continue;
                    // Key example: diamond_sword=Lichtschwert.png gives "u_diamond_sword_"
                    // followed by the hex of the name's hash with the sign bit masked off. The hex
                    // has no underscore, so build can read the item back up to the last '_'. Two
                    // names with the same hash on one item share a key, and the later file
                    // replaces the earlier in files.
                    String key = "u_" + item + "_"
                            + Integer.toHexString(name.hashCode() & 0x7fffffff);
                    files.put(key, p);
                    rules.add(new Rule(item, java.util.List.of(name),
                            "vexotex:item/" + key));
                    // File name plus modification time, so renaming or re-saving a picture changes
                    // the signature.
                    sig.append(fn).append(Files.getLastModifiedTime(p).toMillis()).append(';');
                }
            }
        } catch (Exception e) {
            VexoClient.LOGGER.info("Eigene Texturen: {}", e.toString());
        }
        String s = sig.toString();
        // No rules means no usable files: the signature is still kept, and the pack is taken off
        // if active.
        if (rules.isEmpty()) {
            signature = s;
            if (isOn(mc)) setPack(mc, false);
            return;
        }
        // An unchanged folder still rebuilds when the pack is not active, for example after the
        // user removed it, and that rebuild puts it back on.
        if (s.equals(signature) && isOn(mc)) return; // everything is current
        // An empty old signature marks a first build after start or toggle, which is built without
        // a toast.
        boolean first = signature.isEmpty();
        signature = s;
        build(mc, rules, files, !first);
    }

    /** Vanilla item JSON of an item: local cache, or the minecraft: namespace of
     *  the loaded resources. Definitions already containing our own models are
     *  not cached. Fallback: minimal definition (model from DEFAULT_MODEL,
     *  otherwise the item model). */
    private static com.google.gson.JsonObject vanilla(class_310 mc, Path cache, String item) {
        // The cache lives in the pack's own "vanilla" folder, which the cleanup in build never
        // empties, so cached definitions survive rebuilds.
        Path f = cache.resolve(item + ".json");
        try {
            if (Files.exists(f)) {
                return com.google.gson.JsonParser
                    .parseString(Files.readString(f, java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject();
            }
            try (java.io.InputStream in = mc.method_1478().open(
                    net.minecraft.class_2960.method_60655("minecraft", "items/" + item + ".json"))) {
                var o = com.google.gson.JsonParser.parseReader(
                        new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                // While our pack is active the minecraft namespace can return our own rewritten
                // definition. Such a definition, or one without "model", is neither cached nor
                // returned, and the code falls through to the minimal definition.
                if (o.has("model") && !o.toString().contains("vexotex:")
                        && !o.toString().contains("vexoclient:item/")) {
                    Files.createDirectories(cache);
                    Files.writeString(f, o.toString(), java.nio.charset.StandardCharsets.UTF_8);
                    return o;
                }
            }
        } catch (Exception ignored) {
            // fallback below
        }
        var o = new com.google.gson.JsonObject();
        var m = new com.google.gson.JsonObject();
        m.addProperty("type", "minecraft:model");
        // For example "stick" becomes "minecraft:item/stick", while note_block and jukebox use
        // their block models.
        m.addProperty("model", DEFAULT_MODEL.getOrDefault(item, "minecraft:item/" + item));
        o.add("model", m);
        return o;
    }

    private void build(class_310 mc, java.util.List<Rule> rules, java.util.Map<String, Path> files,
                       boolean announce) {
        // method_1479 supplies the directory that holds the pack folder.
        Path dir = mc.method_1479().resolve(PACK);
        Path cache = dir.resolve("vanilla");

        // Group the rules per item, keeping their order.
        java.util.Map<String, java.util.List<Rule>> byItem = new java.util.LinkedHashMap<>();
        // Rules of the same item end up in one select; the LinkedHashMap keeps first-seen item
        // order.
        for (Rule r : rules) byItem.computeIfAbsent(r.item(), k -> new java.util.ArrayList<>()).add(r);
        java.util.Map<String, com.google.gson.JsonObject> defs = new java.util.LinkedHashMap<>();
        for (var e : byItem.entrySet()) {
            var base = vanilla(mc, cache, e.getKey());
            var sel = new com.google.gson.JsonObject();
            sel.addProperty("type", "minecraft:select");
            sel.addProperty("property", "minecraft:component");
            sel.addProperty("component", "minecraft:custom_name");
            var cases = new com.google.gson.JsonArray();
            java.util.Set<String> seen = new java.util.LinkedHashSet<>();
            for (Rule r : e.getValue()) {
                var when = new com.google.gson.JsonArray();
                // match the name as given, in lowercase and in uppercase;
                // a spelling already used by an earlier rule is skipped
                for (String n : r.names())
                    for (String v : new String[] {n, n.toLowerCase(java.util.Locale.ROOT),
                            n.toUpperCase(java.util.Locale.ROOT)})
                        if (seen.add(v)) when.add(v);
                // A rule whose every spelling was taken earlier, such as a duplicate file key,
                // gets no case.
                if (when.isEmpty()) continue;
                var c = new com.google.gson.JsonObject();
                c.add("when", when);
                var model = new com.google.gson.JsonObject();
                model.addProperty("type", "minecraft:model");
                model.addProperty("model", r.model());
                c.add("model", model);
                cases.add(c);
            }
            sel.add("cases", cases);
            // Unnamed items and unmatched names keep the vanilla model as the fallback; the
            // definition is deep-copied before its model is replaced.
            sel.add("fallback", base.get("model"));
            var def = base.deepCopy();
            def.add("model", sel);
            defs.put(e.getKey(), def);
        }

        // stamp over definitions + files: if it matches the stored stamp,
        // the pack is not rewritten.
        StringBuilder st = new StringBuilder("v1|");
        for (var d : defs.values()) st.append(d).append('|');
        for (var f : files.entrySet()) {
            try {
                st.append(f.getKey()).append(Files.size(f.getValue()))
                        .append(Files.getLastModifiedTime(f.getValue()).toMillis()).append('|');
            } catch (Exception ignored) {
                st.append(f.getKey()).append('|');
            }
        }
        // The stamp covers the generated definitions and each file's key, size and time; a file
        // whose size or time cannot be read adds only its key. The hash plus length is compared
        // with stand.txt on the worker thread.
        String stamp = Integer.toHexString(st.toString().hashCode()) + ":" + st.length();

        building = true;
        Thread t = new Thread(() -> {
            int ok = 0;
            java.util.List<String> bad = new java.util.ArrayList<>();
            boolean changed = true;
            try {
                Path stampFile = dir.resolve("stand.txt");
                if (Files.exists(stampFile)
                        && Files.readString(stampFile, java.nio.charset.StandardCharsets.UTF_8).equals(stamp)) {
                    changed = false;
                    // An unchanged pack reports every file as loaded without reading the pictures
                    // again.
                    ok = files.size();
                }
            } catch (Exception ignored) {
                // ignore
            }
            try {
                // The exception jumps to the catch for an unchanged pack below, skipping all
                // writes while still running the main-thread callback.
                if (!changed) throw new IllegalStateException("unchanged");
                Files.createDirectories(dir);
                Files.writeString(dir.resolve("pack.mcmeta"),
                        "{\"pack\": {\"pack_format\": 34, \"supported_formats\": [34, 999], "
                                + "\"min_format\": 34, \"max_format\": 999, "
                                + "\"description\": \"VexoClient: Texturen per Amboss-Name\"}}",
                        java.nio.charset.StandardCharsets.UTF_8);
                Path items = dir.resolve("assets/minecraft/items");
                Path texDir = dir.resolve("assets/vexotex/textures/item");
                Path modDir = dir.resolve("assets/vexotex/models/item");
                // clean up old own items (an item can disappear)
                for (Path sub : new Path[] {items, texDir, modDir}) {
                    if (Files.isDirectory(sub)) {
                        try (DirectoryStream<Path> ds = Files.newDirectoryStream(sub)) {
                            for (Path p : ds) Files.deleteIfExists(p);
                        }
                    }
                    Files.createDirectories(sub);
                }
                // copy valid PNGs and write an item model for each
                java.util.Set<String> rejected = new java.util.HashSet<>();
                for (var e : files.entrySet()) {
                    byte[] png = Files.readAllBytes(e.getValue());
                    int[] wh = pngSize(png);
                    // Accepts square PNGs of at most 600,000 bytes whose side is a power of two
                    // from 16 to 256. Example: 64 & 63 is 0 and passes; 48 & 47 is 32 and is
                    // rejected.
                    if (png.length > 600_000 || wh == null || wh[0] != wh[1]
                            || (wh[0] & (wh[0] - 1)) != 0 || wh[0] < 16 || wh[0] > 256) {
                        bad.add(e.getValue().getFileName().toString());
                        rejected.add("vexotex:item/" + e.getKey());
                        continue;
                    }
                    Files.write(texDir.resolve(e.getKey() + ".png"), png);
                    // Recovers the item from the key: "u_diamond_sword_" plus hex becomes
                    // "diamond_sword".
                    String item = e.getKey().substring(2, e.getKey().lastIndexOf('_'));
                    // tools are held like tools (item/handheld),
                    // everything else as a flat item (item/generated)
                    boolean tool = item.matches(
                            ".*(sword|axe|pickaxe|shovel|hoe|stick|rod|mace|trident|spear).*");
                    var m = new com.google.gson.JsonObject();
                    m.addProperty("parent", tool ? "minecraft:item/handheld"
                            : "minecraft:item/generated");
                    var tex = new com.google.gson.JsonObject();
                    tex.addProperty("layer0", "vexotex:item/" + e.getKey());
                    m.add("textures", tex);
                    Files.writeString(modDir.resolve(e.getKey() + ".json"), GSON.toJson(m),
                            java.nio.charset.StandardCharsets.UTF_8);
                    ok++;
                }
                // write the item definitions, without the cases of rejected pictures (their model
                // is never written); an item left without a case keeps its vanilla definition
                for (var e : defs.entrySet()) {
                    var cases = e.getValue().getAsJsonObject("model").getAsJsonArray("cases");
                    // Removing by model id drops only cases whose picture was rejected. Because
                    // the old definition files were deleted above, an item left with no cases
                    // falls back to the game's own definition.
                    cases.asList().removeIf(c -> rejected.contains(
                            c.getAsJsonObject().getAsJsonObject("model").get("model").getAsString()));
                    if (cases.isEmpty()) continue;
                    Files.writeString(items.resolve(e.getKey() + ".json"), GSON.toJson(e.getValue()),
                            java.nio.charset.StandardCharsets.UTF_8);
                }
                // Written last, so a build that failed midway leaves no matching stamp and is
                // redone next time.
                Files.writeString(dir.resolve("stand.txt"), stamp,
                        java.nio.charset.StandardCharsets.UTF_8);
            } catch (IllegalStateException ignored) {
                // unchanged: nothing to rewrite
            } catch (Exception e) {
                VexoClient.LOGGER.warn("Eigene Texturen: Paket nicht gebaut", e);
            }
            int okN = ok;
            boolean changedF = changed;
            // Pack switching and the toast run on the client thread via mc.execute. If the module
            // was turned off meanwhile, only the building flag is cleared.
            mc.execute(() -> {
                building = false;
                if (!enabled) return;
                boolean wasOn = isOn(mc);
                setPack(mc, true);
                // When the pack was already active and its files changed, method_1521 is called; a
                // pack switched on just now is left to setPack.
                if (wasOn && changedF) mc.method_1521();
                String info = okN + " eigene Textur" + (okN == 1 ? "" : "en")
                        + (bad.isEmpty() ? "" : " · übersprungen: " + String.join(", ", bad));
                // Toasts only for a real rewrite that is not a first build, has something to
                // report, and differs from the last text; skipped pictures show as an error.
                if (changedF && announce && (okN > 0 || !bad.isEmpty()) && !info.equals(lastInfo)) {
                    VexoToasts.push(bad.isEmpty() ? VexoToasts.Kind.INFO : VexoToasts.Kind.ERROR,
                            "Eigene Texturen", info);
                }
                lastInfo = info;
            });
        }, "VexoClient-Texturen");
        t.setDaemon(true);
        t.start();
    }

    /** Image dimensions straight from the PNG header (IHDR), or null. */
    private static int[] pngSize(byte[] b) {
        // Checks the first four bytes of the PNG signature; the first byte is masked with 0xff
        // because Java bytes are signed.
        if (b.length < 24 || (b[0] & 0xff) != 0x89 || b[1] != 0x50 || b[2] != 0x4E || b[3] != 0x47)
            return null;
        // Width and height are the big-endian ints at bytes 16–19 and 20–23, after the 8-byte
        // signature plus the IHDR chunk's length and type fields. They are not checked for size
        // here; build does that.
        int w = (b[16] & 0xff) << 24 | (b[17] & 0xff) << 16 | (b[18] & 0xff) << 8 | (b[19] & 0xff);
        int h = (b[20] & 0xff) << 24 | (b[21] & 0xff) << 16 | (b[22] & 0xff) << 8 | (b[23] & 0xff);
        return new int[] {w, h};
    }

    private static boolean isOn(class_310 mc) {
        // Reads whether field_1887 of field_1690 lists the pack id; this decides both the early
        // return in tick and the choice to call method_1521 after a rewrite.
        return mc.field_1690.field_1887.contains("file/" + PACK);
    }

    private static void setPack(class_310 mc, boolean on) {
        try {
            var pm = mc.method_1520();
            pm.method_14445();
            // method_14445 is called before the enable or disable call, and field_1690 is updated
            // through method_49598 only when that call reports a change. Failures are logged
            // rather than passed on to tick or to the callback.
            boolean changed = on ? pm.method_49427("file/" + PACK) : pm.method_49428("file/" + PACK);
            if (changed) mc.field_1690.method_49598(pm);
        } catch (RuntimeException e) {
            VexoClient.LOGGER.warn("Eigene Texturen: Ressourcenpaket nicht umschaltbar", e);
        }
    }

}
