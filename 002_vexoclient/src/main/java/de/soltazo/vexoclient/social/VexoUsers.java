/*
 * Recognises players who run the same client, and puts a logo, role tag, clan tag and description
 * on their names and chat lines. tick scans the players once every 20 calls and keeps KNOWN at our
 * own UUID plus each player whose class_2940 byte entries carry bit 0x80, the bit that mark sets
 * on an outgoing record. Every 100 calls, at offset 50, tick calls sync. sync refreshes our own
 * entries, then on the vexo-relay thread posts our state to the relay's /desc and queries it,
 * which fills DESC, CC, ICON, MUSIC, CLAN, roles and live info. The decorate methods read these
 * shared concurrent maps from the caller's side.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.twitch.Twitch;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Macht Vexo-Nutzer im Spiel erkennbar — Logo, Rang- und Clan-Tag vor
 * dem Namen, die Beschreibung aus dem Client-Menü dahinter, auch im Chat.
 *
 * Mitspieler werden über ein Markierungs-Bit in einem Byte ihrer
 * DataTracker-Einträge erkannt. Beschreibung, CC-Code, Icon, Musik,
 * Twitch, Rolle und Clan kommen über den Relay-Server ({@code /desc}).
 */
public final class VexoUsers {

    /** Private-Use-Zeichen für das Vexo-Logo. */
    public static final String LOGO = "\uE000";
    /** Maximale Länge einer Beschreibung. */
    public static final int MAX_DESC = 32;

    /**
     * Highest bit of a byte. mark only sets it on values that fit in the lower 7 bits, so flagged
     * can test it on its own.
     */
    private static final int FLAG = 0x80; // Markierungs-Bit für Vexo-Nutzer

    // uuid -> Name der erkannten Vexo-Nutzer
    private static final Map<UUID, String> KNOWN = new ConcurrentHashMap<>();
    /**
     * Cleaned descriptions of at most MAX_DESC chars. Our own entry is written locally by sync,
     * and the others come from the top-level uuid keys of the relay response.
     */
    private static final Map<UUID, String> DESC = new ConcurrentHashMap<>();
    // uuid -> Creator-Code
    private static final Map<UUID, String> CC = new ConcurrentHashMap<>();
    // uuid -> Creator-Logo-Pfad
    private static final Map<UUID, String> ICON = new ConcurrentHashMap<>();
    // uuid -> aktueller Musik-Track
    private static final Map<UUID, String> MUSIC = new ConcurrentHashMap<>();
    // uuid -> Clan-Tag (max. 5 Zeichen)
    private static final Map<UUID, String> CLAN = new ConcurrentHashMap<>();
    // Zeitpunkt der letzten Abfrage beim Server
    private static volatile long lastClanQ;
    // zuletzt gesendete Musik
    private static volatile String lastMusic = "";
    // zuletzt gesendetes CC- und Icon-Flag
    private static volatile boolean lastSentCc;
    /**
     * The last* fields hold what was last posted successfully, so sync can detect changes. They
     * are written on the IO thread and read on the caller's thread, hence volatile.
     */
    private static volatile boolean lastSentIcon;

    /**
     * Relay requests run one after another on this daemon thread, off the caller's thread, and the
     * thread does not keep the JVM alive at exit.
     */
    private static final java.util.concurrent.ExecutorService IO =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "vexo-relay"); t.setDaemon(true); return t;
            });
    // Statische DataTracker-Felder der Spielerklasse, einmal per Reflexion
    // gesucht und danach pro Spieler nur gelesen.
    private static java.util.List<net.minecraft.class_2940<?>> candidates;
    /**
     * Call counter for tick's 20-call scan and 100-call sync schedule.
     */
    private static int ticks;
    /**
     * Set on the caller's thread before a job is submitted and cleared in the job's finally, so
     * sync skips rounds while a request is still running.
     */
    private static volatile boolean busy;
    /**
     * Starts null, so the first comparison in sync always counts as a change.
     */
    private static volatile String lastSent;
    /**
     * Time of the last post attempt, successful or not. Starting at 0 makes since huge, so the
     * first sync posts at once.
     */
    private static volatile long lastSentAt;

    /**
     * Static members only, so there are no instances.
     */
    private VexoUsers() {}

    /**
     * Setzt das Markierungs-Bit im zweiten int-Feld eines Records, sofern
     * der Wert in 7 Bit passt, und gibt eine neue Instanz zurück. Bei
     * Fehlern bleibt {@code opts} unverändert.
     */
    public static Object mark(Object opts) {
        // null passes straight through, so callers can forward the result unchecked.
        if (opts == null) return null;
        try {
            Class<?> c = opts.getClass();
            // getRecordComponents returns null for classes that are not records, and then nothing
            // is changed.
            java.lang.reflect.RecordComponent[] rc = c.getRecordComponents();
            if (rc == null) return opts;
            Object[] vals = new Object[rc.length];
            Class<?>[] types = new Class<?>[rc.length];
            // intCount counts the int components in declaration order, and target becomes the
            // index of the second one.
            int intCount = 0, target = -1;
            for (int i = 0; i < rc.length; i++) {
                java.lang.reflect.Method acc = rc[i].getAccessor();
                // Accessors need not be public, so access is forced before invoke.
                acc.setAccessible(true);
                vals[i] = acc.invoke(opts);
                types[i] = rc[i].getType();
                // das zweite int-Feld trägt die Markierung
                if (types[i] == int.class && ++intCount == 2) target = i;
            }
            // A record with fewer than two int components has no slot to mark and is returned as
            // it is.
            if (target < 0) return opts;
            int parts = (int) vals[target];
            // Only values 0..127 are marked. 0x05 becomes 0x85, while 0x80 or any negative value
            // is returned untouched.
            if ((parts & ~0x7F) != 0) return opts; // passt nicht in 7 Bit
            vals[target] = parts | FLAG;
            // The canonical record constructor takes the component types in declaration order, so
            // types finds it and vals rebuilds the record with only target changed.
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor(types);
            k.setAccessible(true);
            return k.newInstance(vals);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any reflection or cast failure is logged and the unmarked input is returned.
            VexoClient.LOGGER.warn("Vexo-Markierung konnte nicht gesetzt werden", e);
            return opts;
        }
    }

    /**
     * Prüft, ob ein Spieler in einem Byte seiner DataTracker-Einträge das
     * Markierungs-Bit trägt.
     */
    private static boolean flagged(net.minecraft.class_1657 p) {
        // The candidate list is built on the first call and reused for every later player.
        if (candidates == null) {
            var list = new java.util.ArrayList<net.minecraft.class_2940<?>>();
            // Walks from class_1657 up its superclasses and stops before class_1309 or Object, so
            // only fields declared in that span are collected.
            for (Class<?> cl = net.minecraft.class_1657.class;
                 cl != null && cl != net.minecraft.class_1309.class
                         && cl != Object.class; cl = cl.getSuperclass()) {
                for (var f : cl.getDeclaredFields()) {
                    // Only static fields whose type is assignable to class_2940 qualify.
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    if (!net.minecraft.class_2940.class.isAssignableFrom(f.getType())) continue;
                    // Fields that cannot be read are left out without any message.
                    try { f.setAccessible(true); list.add((net.minecraft.class_2940<?>) f.get(null)); }
                    catch (ReflectiveOperationException | RuntimeException ignored) { }
                }
            }
            candidates = list;
        }
        for (net.minecraft.class_2940<?> td : candidates) {
            try {
                // Each candidate is looked up through p.method_5841().method_12789. Lookups that
                // throw are skipped.
                Object v = p.method_5841().method_12789(td);
                // Only Byte values count. (byte)0x85 is -123, and -123 & 0x80 gives 0x80, so the
                // player is flagged.
                if (v instanceof Byte b && (b & FLAG) != 0) return true;
            } catch (RuntimeException ignored) { }
        }
        // No Byte candidate carried the bit.
        return false;
    }

    /** Hält die Liste der bekannten Vexo-Nutzer in Reichweite aktuell. */
    public static void tick(net.minecraft.class_310 mc) {
        // Outside a world (field_1687 or field_1724 null) KNOWN is emptied, so no stale users
        // remain.
        if (mc.field_1687 == null || mc.field_1724 == null) { KNOWN.clear(); return; }
        ticks++;
        // At one call per tick this scan runs on every 20th call.
        if (ticks % 20 == 0) { // ~1 s
            Map<UUID, String> fresh = new ConcurrentHashMap<>();
            // We always enter ourselves without a flag check, so our own UUID is always in KNOWN
            // after a scan.
            fresh.put(mc.field_1724.method_5667(), mc.field_1724.method_5477().getString()); // wir selbst
            for (net.minecraft.class_1657 p : mc.field_1687.method_18456()) {
                // The local player was already added above.
                if (p == mc.field_1724) continue;
                if (flagged(p)) fresh.put(p.method_5667(), p.method_5477().getString());
            }
            // Nicht mehr gefundene Spieler fallen heraus.
            KNOWN.keySet().retainAll(fresh.keySet());
            KNOWN.putAll(fresh);
        }
        // Offset 50 in a 100-call cycle: calls 50, 150 and 250 sync, and since each leaves
        // remainder 10 when divided by 20, they never coincide with a scan.
        if (ticks % 100 == 50) sync(mc); // nicht gleichzeitig mit dem KNOWN-Scan
    }

    /**
     * A user counts if the flag scan found them or if CosmeticsManager.isVexoUser reports them.
     */
    public static boolean isVexo(UUID id) { return KNOWN.containsKey(id) || CosmeticsManager.isVexoUser(id); }

    /**
     * Entfernt Steuerzeichen, § und DEL, kappt auf {@link #MAX_DESC}
     * Zeichen und trimmt.
     */
    public static String clean(String s) {
        // null yields the empty string.
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        // Copying stops once 32 chars are kept, so 40 letters come out as 32.
        for (int i = 0; i < s.length() && sb.length() < MAX_DESC; i++) {
            char ch = s.charAt(i);
            // 0xA7 is §. Chars below 0x20 and 0x7F are dropped as well.
            if (ch < 0x20 || ch == 0xA7 || ch == 0x7F) continue; // Ctrl/§
            sb.append(ch);
        }
        // Trimming comes after the cut, so leading or trailing spaces can leave fewer than
        // MAX_DESC chars.
        return sb.toString().trim();
    }

    /** Fetter, farbiger Rollen-Tag oder null für unbekannte Rollen. */
    public static net.minecraft.class_2561 roleTag(String role) {
        // A null or empty role is treated like an unknown one.
        if (role == null || role.isEmpty()) return null;
        String label; int color;
        // The match is exact and case-sensitive: "Admin" falls to default and returns null.
        switch (role) {
            case "owner": label = "OWNER"; color = 0xFF4D4D; break;
            case "manager": label = "TEAMLEITUNG"; color = 0xFB7185; break;
            case "admin": label = "ADMIN"; color = 0xFFA726; break;
            case "developer": label = "DEVELOPER"; color = 0x818CF8; break;
            case "moderator": label = "MODERATOR"; color = 0x2DD4BF; break;
            case "content": label = "CONTENT"; color = 0xE879F9; break;
            case "builder": label = "BUILDER"; color = 0xA3E635; break;
            case "supporter": label = "SUPPORTER"; color = 0x38BDF8; break;
            case "helper": label = "HELFER"; color = 0x4ADE80; break;
            default: return null;
        }
        // Literal label text with the chosen RGB color and bold, built on class_2583.field_24360.
        return net.minecraft.class_2561.method_43470(label)
                .method_10862(net.minecraft.class_2583.field_24360
                        .method_27703(net.minecraft.class_5251.method_27717(color)).method_10982(true));
    }

    /** Rollen-Tag mit grauem Zusatz " (VexoTeam)". */
    public static net.minecraft.class_2561 teamTag(String role) {
        // Unknown roles return null here as well, so callers must check.
        net.minecraft.class_2561 tag = roleTag(role);
        if (tag == null) return null;
        // An empty container holds the tag followed by the suffix, and the suffix's style sets
        // bold to false explicitly.
        return net.minecraft.class_2561.method_43473()
                .method_10852(tag)
                .method_10852(net.minecraft.class_2561.method_43470(" (VexoTeam)")
                        .method_10862(net.minecraft.class_2583.field_24360
                                .method_27703(net.minecraft.class_5251.method_27717(0xC8C4D8))
                                .method_10982(false)));
    }

    /**
     * True if id equals the local player's UUID or, failing that, the session UUID.
     */
    public static boolean isSelf(UUID id) {
        // null never matches.
        if (id == null) return false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // field_1724 is null outside a world, and the check then falls through to the session
        // UUID.
        if (mc.field_1724 != null && mc.field_1724.method_5667().equals(id)) return true;
        // Fallback auf die Session-UUID
        try { UUID own = mc.method_1548().method_44717();
            // A RuntimeException during the session lookup counts as not self.
            return own != null && own.equals(id);
        } catch (RuntimeException e) { return false; }
    }

    /** Logo, Rang-Tag und Clan-Tag, die vor den Namen gesetzt werden. */
    public static net.minecraft.class_5250 prefix(UUID id) {
        // Every prefix starts with the white LOGO and a space, even without role or clan. Role
        // admin with clan ABC gives LOGO, space, ADMIN, space, "[ABC] ".
        net.minecraft.class_5250 out = net.minecraft.class_2561.method_43470(
                LOGO).method_54663(0xFFFFFF).method_10852(net.minecraft.class_2561.method_43470(" "));
        // Rang-Tag vor dem Clan-Tag
        net.minecraft.class_2561 tag = roleTag(CosmeticsManager.role(id));
        // The role comes from CosmeticsManager.role, and roles that roleTag does not know add
        // nothing.
        if (tag != null) out.method_10852(tag).method_10852(net.minecraft.class_2561.method_43470(" "));
        // CLAN is filled by sync. An empty tag adds nothing.
        String clan = CLAN.get(id);
        if (clan != null && !clan.isEmpty())
            out.method_10852(net.minecraft.class_2561.method_43470("[" + clan + "] ")
                    .method_54663(0x55FFFF));
        // Returned mutable, so the caller can append the name.
        return out;
    }

    /** Setzt nur das Logo vor den Namen, ohne Rang, Clan und Beschreibung. */
    public static net.minecraft.class_2561 decorateName(net.minecraft.class_2561 base, UUID id) {
        // null inputs pass through unchanged.
        if (base == null || id == null) return base;

        boolean self = isSelf(id);
        // Our own name always gets the logo. Other players get it only if isVexo is true and
        // showVexoBadges is on.
        if (!self && (!isVexo(id) || !GlobalConfig.showVexoBadges)) return base;
        // A name that already starts with LOGO is returned as it is, so logos do not stack when
        // the same text is decorated again.
        if (base.getString().startsWith(LOGO)) return base;

        return net.minecraft.class_2561.method_43470(LOGO)
                .method_54663(0xFFFFFF)
                .method_10852(net.minecraft.class_2561.method_43470(" "))
                .method_10852(base);
    }

    /** Setzt Logo, Rang- und Clan-Tag vor den Namen und die Beschreibung
     *  dahinter — verändert den Namen selbst NICHT. */
    public static net.minecraft.class_2561 decorate(net.minecraft.class_2561 base, UUID id) {
        // null inputs pass through unchanged.
        if (base == null || id == null) return base;
        // Den eigenen Namen immer erkennbar machen (Logo), egal ob die
        // Vexo-Badges global aus sind. Fremde Badges bleiben vom Schalter abhängig.
        boolean self = isSelf(id);
        // Same visibility rule as decorateName.
        if (!self && (!isVexo(id) || !GlobalConfig.showVexoBadges)) return base;
        // Guards against decorating twice.
        if (base.getString().startsWith(LOGO)) return base;
        // prefix builds a new component on each call, and base is appended after it unchanged.
        net.minecraft.class_5250 out = prefix(id);
        out.method_10852(base);
        // A description is appended after two spaces in 0xAAAAAA. A missing or empty one adds
        // nothing.
        String d = DESC.get(id);
        if (d != null && !d.isEmpty()) {
            // eingerückt und grau (0xAAAAAA)
            out.method_10852(net.minecraft.class_2561.method_43470("  " + d)
                    .method_54663(0xAAAAAA));
        }
        return out;
    }

    /** Eigenes Icon: gewähltes Logo vor Referral- und Creator-Logo, sonst "". */
    public static String ownIcon() {
        // Without an account there is no icon.
        VexoApi.Account a = VexoApi.account;
        if (a == null) return "";
        // A non-empty iconOptions wins, and useCreatorIcon is not consulted in that case.
        if (!a.iconOptions.isEmpty()) return a.iconLogo(); // frei gewähltes Logo
        if (!a.useCreatorIcon) return ""; // Logo aus
        // refLogo is used only when refStatus is "active" or empty. "pending" falls through to
        // creatorLogo.
        if (!a.refLogo.isEmpty()
                && ("active".equals(a.refStatus) || a.refStatus.isEmpty()))
            return a.refLogo;
        // A null creatorLogo gives "".
        return a.creatorLogo == null ? "" : a.creatorLogo;
    }

    /**
     * Returns "" for a null id or an unknown player.
     */
    public static String icon(UUID id) {
        if (id == null) return "";
        // eigener Spieler: immer das eigene Icon, nie der /desc-Wert des
        // Servers. Fremde bekommen den Relay-Pfad.
        if (isSelf(id)) return ownIcon();
        // Another player's path is one that sync accepted from the relay.
        String p = ICON.get(id);
        return p == null ? "" : p;
    }

    /** CC-Code-Zeile für die Kopfanzeige oder "". */
    public static String creatorLine(UUID id) {
        // Code ABC gives "CC: ABC". A missing or empty code gives "".
        String c = id == null ? null : CC.get(id);
        return c == null || c.isEmpty() ? "" : ("CC: " + c);
    }

    /** Clan-Tag des Spielers (für die Kopfanzeige) oder "". */
    public static String clan(UUID id) {
        // Tags in CLAN are 1 to 5 alphanumeric chars, as sync filters them.
        String c = id == null ? null : CLAN.get(id);
        return c == null ? "" : c;
    }

    /** Aktueller Musiktitel eines Nutzers oder "". */
    public static String music(UUID id) {
        // Titles from the relay are at most 80 chars with control chars and § removed.
        String m = id == null ? null : MUSIC.get(id);
        return m == null ? "" : m;
    }

    /**
     * "" for a null id or a player without a description.
     */
    public static String desc(UUID id) { String d = id == null ? null : DESC.get(id); return d == null ? "" : d; }

    /** Sucht den Namen als ganzes Wort ohne Rücksicht auf Groß-/Klein-
     *  schreibung; Buchstaben, Ziffern und _ gelten als Wortzeichen. */
    private static boolean hasName(String text, String name) {
        // Names shorter than 2 chars never match.
        if (name == null || name.length() < 2) return false;
        // Both sides are lowercased with Locale.ROOT, so the match ignores case.
        String low = text.toLowerCase(java.util.Locale.ROOT);
        String n = name.toLowerCase(java.util.Locale.ROOT);
        // Each occurrence is tried until one has a non-word char or text boundary on both sides.
        // "Bob" matches in "<Bob> hi" but not in "bobby hi".
        for (int i = low.indexOf(n); i >= 0; i = low.indexOf(n, i + 1))
            if ((i == 0 || !word(low.charAt(i - 1)))
                    && (i + n.length() >= low.length() || !word(low.charAt(i + n.length()))))
                return true;
        // No whole-word occurrence was found.
        return false;
    }

    /** Dekoriert nur den eigenen Spieler oder sichtbare Vexo-Nutzer. */
    public static net.minecraft.class_2561 decorateById(
            net.minecraft.class_2561 base, UUID id) {
        // null inputs pass through unchanged.
        if (base == null || id == null) return base;
        // This is the same gate decorate applies. Passing it hands off to decorate.
        if (!isSelf(id) && !(GlobalConfig.showVexoBadges && isVexo(id))) return base;
        return decorate(base, id);
    }

    /** Sucht im Text nach dem Namen eines bekannten Nutzers und
     *  dekoriert ihn. */
    public static net.minecraft.class_2561 decorateByName(net.minecraft.class_2561 base) {
        // A null message yields null.
        if (base == null) return null;
        String s = base.getString();
        // Already decorated text is left alone.
        if (s.startsWith(LOGO)) return base;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // uns selbst IMMER abdecken — unabhängig vom
        // Vexo-Sichtbarkeits-Schalter
        if (mc.field_1724 != null && hasName(s, mc.field_1724.method_5477().getString()))
            return decorate(base, mc.field_1724.method_5667());
        // Andere Nicknames dürfen nur bei aktiven Vexo-Badges auftauchen.
        if (!GlobalConfig.showVexoBadges) return base;
        // KNOWN is searched before the CosmeticsManager users, and within KNOWN the first match in
        // map iteration order wins.
        for (Map.Entry<UUID, String> e : KNOWN.entrySet())
            if (hasName(s, e.getValue())) return decorate(base, e.getKey());
        // Users known only to CosmeticsManager are matched by the name it stores.
        for (UUID id : CosmeticsManager.vexoUsers()) {
            String n = CosmeticsManager.nameOf(id);
            // Entries without a name are skipped.
            if (n != null && hasName(s, n)) return decorate(base, id);
        }
        // No known name was found in the text.
        return base;
    }

    /** Setzt das Präfix vor den Namen eines bekannten Nutzers im vorderen
     *  Teil der Nachricht (vor dem ersten >, :, » oder → und innerhalb
     *  der ersten 48 Zeichen). */
    public static net.minecraft.class_2561 decorateChat(net.minecraft.class_2561 message) {
        // A null message yields null.
        if (message == null) return null;
        try {
            String flat = message.getString();
            // A LOGO anywhere in the text, not only at the start, skips the message.
            if (flat.isEmpty() || flat.contains(LOGO)) return message;
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // uns SELBST immer markieren; fremde Nutzer nur
            // bei aktiven Vexo-Badges
            Map<String, UUID> names = new java.util.HashMap<>();
            // Other players' names enter the lookup only while badges are on.
            if (GlobalConfig.showVexoBadges) {
                for (UUID id : CosmeticsManager.vexoUsers()) {
                    String n = CosmeticsManager.nameOf(id);
                    if (n != null) names.put(n.toLowerCase(), id);
                }
                // KNOWN entries are put after the CosmeticsManager ones, so for the same lowercase
                // name the UUID from KNOWN wins.
                for (Map.Entry<UUID, String> e : KNOWN.entrySet())
                    names.put(e.getValue().toLowerCase(), e.getKey());
            }
            // Our own name goes in last and overrides any other entry with the same lowercase
            // name.
            if (mc.field_1724 != null)
                names.put(mc.field_1724.method_5477().getString().toLowerCase(), mc.field_1724.method_5667());
            // With badges off and no local player, there is nothing to search for.
            if (names.isEmpty()) return message;
            // Nur im Absenderbereich vorne suchen, nicht im Nachrichtentext.
            String low = flat.toLowerCase();
            // The search window is the first 48 chars, cut to the earliest separator. For "<Steve>
            // hello" the '>' sits at 6, so limit is 6, and "steve" at 1 qualifies.
            int limit = Math.min(low.length(), 48);
            for (String sep : new String[] {">", ":", "»", "→"}) {
                int i = low.indexOf(sep);
                if (i >= 0 && i < limit) limit = i;
            }
            // at and who track the earliest whole-word match across all names.
            int at = -1;
            UUID who = null;
            for (Map.Entry<String, UUID> e : names.entrySet()) {
                String n = e.getKey();
                // One-char names are skipped, as in hasName.
                if (n.length() < 2) continue;
                int i = low.indexOf(n);
                // Steps through occurrences inside the window until one is a whole word. Otherwise
                // i ends at -1 or at or beyond limit.
                while (i >= 0 && i < limit) {
                    if ((i == 0 || !word(low.charAt(i - 1)))
                            && (i + n.length() >= low.length() || !word(low.charAt(i + n.length()))))
                        break;
                    i = low.indexOf(n, i + 1);
                }
                // The earlier position wins. A match at an equal position keeps the name found
                // first.
                if (i >= 0 && i < limit && (at < 0 || i < at)) { at = i; who = e.getValue(); }
            }
            if (who == null) return message;
            // The prefix is spliced in right before the matched name, and the message's styles are
            // kept.
            return insert(message, at, prefix(who));
        } catch (RuntimeException e) {
            // Any runtime failure is logged at debug level and the original message is returned.
            VexoClient.LOGGER.debug("Chat-Logo fehlgeschlagen", e);
            return message;
        }
    }

    /**
     * Unicode letters and digits plus underscore count as word chars.
     */
    private static boolean word(char c) { return Character.isLetterOrDigit(c) || c == '_'; }

    private static net.minecraft.class_2561 insert(net.minecraft.class_2561 message, int at,
                                                   net.minecraft.class_2561 insert) {
        // Empty container that collects the rebuilt pieces.
        net.minecraft.class_5250 out = net.minecraft.class_2561.method_43473();
        // Single-element arrays let the lambda update its counters.
        int[] pos = {0};
        boolean[] done = {false};
        // method_27658 visits each styled text piece in order. Returning Optional.empty keeps the
        // visit going to the end.
        message.method_27658((style, str) -> {
            // The first piece that reaches past at is split. For pieces "<" and "Steve> hi" with
            // at=1, "<" is copied, then k=0, so the prefix comes straight before "Steve> hi".
            if (!done[0] && pos[0] + str.length() > at) {
                // Earlier pieces ended at or before at, so at - pos[0] is not negative. max guards
                // the bound anyway.
                int k = Math.max(0, at - pos[0]);
                if (k > 0) out.method_10852(net.minecraft.class_2561.method_43470(str.substring(0, k))
                        .method_10862(style));
                // The prefix stays a separate sibling with its own styles.
                out.method_10852(insert);
                out.method_10852(net.minecraft.class_2561.method_43470(str.substring(k))
                        .method_10862(style));
                done[0] = true;
            } else {
                // All other pieces are copied with their style as flat siblings.
                out.method_10852(net.minecraft.class_2561.method_43470(str).method_10862(style));
            }
            pos[0] += str.length();
            return java.util.Optional.empty();
        }, net.minecraft.class_2583.field_24360);
        // If at was never reached, the original message is returned unchanged.
        return done[0] ? out : message;
    }

    private static void sync(net.minecraft.class_310 mc) {
        // An empty relay URL disables all network work, but our own description is still stored.
        String url = VexoApi.relay();
        UUID self = mc.field_1724.method_5667();
        // eigene Beschreibung immer lokal vorhalten
        String own = clean(GlobalConfig.description);
        if (own.isEmpty()) DESC.remove(self); else DESC.put(self, own);
        // Without a relay, or while a round is running, the network part is skipped. CC, MUSIC and
        // ICON are then not refreshed.
        if (url.isEmpty() || busy) return;
        // A null from codeLine means the code is not shared.
        String ownCc = StreamerMode.codeLine(); // null = Code nicht geteilt
        boolean showCc = ownCc != null;
        // The first four chars of the line are dropped before the code is stored.
        if (showCc) CC.put(self, ownCc.substring(4)); else CC.remove(self);
        String music = de.soltazo.vexoclient.module.MusicModule.shared();
        // Our own track is kept locally for display.
        if (music.isEmpty()) MUSIC.remove(self); else MUSIC.put(self, music);
        // Bei Änderung höchstens alle 3 s senden, sonst Heartbeat alle
        // 45 s (mit Musik) bzw. 60 s.
        long since = System.currentTimeMillis() - lastSentAt;
        // Only whether an icon exists is sent, not the path itself.
        String ownIcon = VexoUsers.ownIcon();
        boolean icon = !ownIcon.isEmpty();
        // A change posts only once more than 3000 ms have passed since the last attempt. A change
        // 2000 ms after one waits for a later sync. Without changes, a heartbeat posts after 45000
        // ms with music and after 60000 ms without.
        boolean send = (((!own.equals(lastSent) || showCc != lastSentCc || icon != lastSentIcon
                || !music.equals(lastMusic)) && since > 3000)
                || since > (music.isEmpty() ? 60000 : 45000));
        // Other users whose data is queried.
        List<String> ids = new ArrayList<>();
        // bekannte Vexo-Nutzer außer uns selbst, höchstens 100
        java.util.Set<UUID> all = new java.util.HashSet<>(KNOWN.keySet());
        // KNOWN is merged with the CosmeticsManager users. Self is excluded, and at most 100 ids
        // are taken in set iteration order.
        all.addAll(CosmeticsManager.vexoUsers());
        for (UUID id : all) if (!id.equals(self) && ids.size() < 100) ids.add(id.toString());
        // A trailing slash is cut off, so the paths join with a single slash.
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        // The token is read before the hand-off, together with the other captured values.
        String token = GlobalConfig.token;
        // Set before submit and cleared in the job's finally.
        busy = true;
        // The lambda sees the values computed above as they stood at this call.
        IO.execute(() -> {
            try {
                // send was decided on the caller's thread.
                if (send) {
                    JsonObject body = new JsonObject();
                    body.addProperty("uuid", self.toString());
                    body.addProperty("text", own);
                    body.addProperty("token", token);
                    body.addProperty("show_code", showCc); // Streamer-Haken
                    body.addProperty("icon", icon);
                    body.addProperty("music", music);
                    // Ein Sendefehler soll die Abfrage nicht verhindern.
                    try {
                        // http throws on a network failure or a status of 400 or more.
                        http("POST", base + "/desc", body.toString());
                        // The last* fields change only on success, so after a failed post the
                        // change still counts and is retried at the next sync more than 3000 ms
                        // after this attempt.
                        lastSent = own; lastSentCc = showCc; lastSentIcon = icon;
                        lastMusic = music;
                    } catch (Exception e) {
                        VexoClient.LOGGER.debug("Beschreibung senden fehlgeschlagen: {}", e.toString());
                    }
                    // Set after failures too, so they are also throttled.
                    lastSentAt = System.currentTimeMillis();
                }
                // Abfrage bei bekannten Nutzern, sonst höchstens jede Minute
                if (!ids.isEmpty() || System.currentTimeMillis() - lastClanQ > 60000) {
                    // Stamped before the request, so a failed query with no ids also waits a
                    // minute.
                    lastClanQ = System.currentTimeMillis();
                    // Our own uuid only serves the clan section. The other loops walk ids alone.
                    List<String> q = new ArrayList<>(ids); q.add(self.toString()); // + unseren eigenen Clan mitnehmen
                    // The ids are joined with commas and URL-encoded as a single parameter.
                    String res = http("GET", base + "/desc?uuids="
                            + java.net.URLEncoder.encode(String.join(",", q),
                            StandardCharsets.UTF_8), null);
                    // A body that is not a JSON object throws, the catch below ends the round, and
                    // nothing after this point updates.
                    JsonObject o = JsonParser.parseString(res).getAsJsonObject();
                    // Musiktitel
                    JsonElement ms = o.get("_music");
                    // A missing section becomes an empty object, which clears that entry for every
                    // queried id.
                    JsonObject mso = ms != null && ms.isJsonObject()
                            ? ms.getAsJsonObject() : new JsonObject();
                    for (String id : ids) {
                        JsonElement me = mso.get(id);
                        String song = me != null && me.isJsonPrimitive()
                                ? me.getAsString().replaceAll("[\\p{Cntrl}§]", "") : "";
                        if (!song.isEmpty() && song.length() <= 80)
                            MUSIC.put(UUID.fromString(id), song);
                        else MUSIC.remove(UUID.fromString(id));
                    }
                    // Live info keyed by uuid. A missing entry passes null to Twitch.setLive.
                    JsonElement lv = o.get("_live");
                    JsonObject lvo = lv != null && lv.isJsonObject() ? lv.getAsJsonObject() : new JsonObject();
                    for (String id : ids) {
                        JsonElement le = lvo.get(id);
                        if (le != null && le.isJsonObject()) {
                            JsonObject l = le.getAsJsonObject();
                            // "l" holds the login and "v" the viewer count. A missing or
                            // non-primitive value gives "" or 0.
                            String login = l.has("l") && l.get("l").isJsonPrimitive()
                                    ? l.get("l").getAsString() : "";
                            int viewers = l.has("v") && l.get("v").isJsonPrimitive()
                                    ? l.get("v").getAsInt() : 0;
                            // The login is kept lowercased only if it is 1 to 25 letters, digits
                            // or underscores. Otherwise the login is empty while viewers stay.
                            Twitch.setLive(UUID.fromString(id), new Twitch.LiveInfo(
                                    login.matches("[A-Za-z0-9_]{1,25}")
                                            ? login.toLowerCase(java.util.Locale.ROOT) : "",
                                    viewers));
                        }
                        else Twitch.setLive(UUID.fromString(id), null);
                    }
                    // Clans
                    JsonElement cl = o.get("_clan");
                    // Loops over q, so our own clan also comes from the relay.
                    JsonObject clo = cl != null && cl.isJsonObject() ? cl.getAsJsonObject() : new JsonObject();
                    for (String id : q) {
                        JsonElement ce = clo.get(id);
                        // Non-alphanumerics are removed and the tag is kept only at 1 to 5 chars:
                        // "A-B C" becomes "ABC".
                        String tag = ce != null && ce.isJsonPrimitive() ? ce.getAsString().replaceAll("[^A-Za-z0-9]", "") : "";
                        if (!tag.isEmpty() && tag.length() <= 5) CLAN.put(UUID.fromString(id), tag);
                        else CLAN.remove(UUID.fromString(id));
                    }
                    // Rollen der bekannten Nutzer
                    JsonElement rl = o.get("_role");
                    // Roles are only ever set, never cleared, so an id missing here keeps its
                    // earlier role in CosmeticsManager.
                    if (rl != null && rl.isJsonObject()) {
                        JsonObject rlo = rl.getAsJsonObject();
                        for (String id : ids) {
                            JsonElement re = rlo.get(id);
                            if (re != null && re.isJsonPrimitive())
                                CosmeticsManager.setRole(UUID.fromString(id), re.getAsString());
                        }
                    }
                    // Icons: nur Relay-creator-Pfade werden übernommen.
                    JsonElement ics = o.get("_icon");
                    // Missing _icon clears every queried icon.
                    JsonObject ico = ics != null && ics.isJsonObject() ? ics.getAsJsonObject() : new JsonObject();
                    for (String id : ids) {
                        JsonElement ie = ico.get(id);
                        String path = ie != null && ie.isJsonPrimitive() ? ie.getAsString() : "";
                        // Only paths starting with "/files/creator/" and shorter than 160 chars
                        // are kept.
                        if (path.startsWith("/files/creator/") && path.length() < 160) // nur Relay-creator-Assets
                            ICON.put(UUID.fromString(id), path);
                        else ICON.remove(UUID.fromString(id));
                    }
                    // CC-Codes für die Kopfanzeige
                    JsonElement ccs = o.get("_cc");
                    // Missing _cc clears every queried code.
                    JsonObject cco = ccs != null && ccs.isJsonObject() ? ccs.getAsJsonObject() : new JsonObject();
                    for (String id : ids) {
                        JsonElement ce = cco.get(id);
                        // The code is cleaned to at most 32 chars, then kept only if it is at most
                        // 24.
                        String code = ce != null && ce.isJsonPrimitive() ? clean(ce.getAsString()) : "";
                        if (!code.isEmpty() && code.length() <= 24) CC.put(UUID.fromString(id), code);
                        else CC.remove(UUID.fromString(id));
                    }
                    // Descriptions sit under top-level keys equal to the uuid strings, beside the
                    // underscore sections.
                    for (String id : ids) {
                        JsonElement e = o.get(id);
                        UUID u = UUID.fromString(id);
                        if (e != null && e.isJsonPrimitive()) {
                            // Empty after cleaning counts as no description.
                            String t = clean(e.getAsString());
                            if (t.isEmpty()) DESC.remove(u); else DESC.put(u, t);
                        } else DESC.remove(u);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as network, JSON or a bad UUID string, ends the round. Entries
                // updated before it stay.
                VexoClient.LOGGER.debug("Relay nicht erreichbar: {}", e.toString());
            } finally { busy = false; }
        });
    }

    /**
     * Sends an optional JSON body and returns the response text. A status of 400 or more throws
     * with the code and the error body.
     */
    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Each request waits at most 4 s to connect and 4 s per read.
        c.setConnectTimeout(4000);
        c.setReadTimeout(4000);
        // Only the POST passes a body. The GET passes null and sends none.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        int code = c.getResponseCode();
        // For errors the error stream is read, and if it is null the text is "".
        try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
            String res = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) throw new IllegalStateException("HTTP " + code + " " + res);
            // The connection is closed on every path, including the throw.
            return res;
        } finally { c.disconnect(); }
    }

}
