/*
 * Keeps the cosmetic looks of nearby players: every 40th tick, tick gathers the UUIDs of players
 * in the world and of the connection's entries and sends those whose look is missing or stale in
 * one batched relay request on Http.IO. The answer fills CACHE, ROLES, VEXO and FETCHED and then
 * clears busy, so only one batch runs at a time. Readers such as get, forRender, role and
 * styledNames only read these maps, while the own look is built by self from the account or relay,
 * with the menu preview on top. trackJoins runs inside tick and holds join messages for
 * unconfirmed players until their batch answer arrives.
 */
package de.soltazo.vexoclient.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.NametagStyle;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.GlobalConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_640;

/**
 * Holt und verwaltet die Kosmetiken der Spieler in der Naehe ueber das VexoClient-Relay.
 */
public final class CosmeticsManager {
    /** slot → Kosmetik-ID · "back" darf auch ein "cc:"-Eintrag sein · nametag nur mit Plus. */
    public record Look(Map<String, String> equipped, boolean plus, NametagStyle nametag) {
        public String get(String slot) { return equipped.get(slot); }
        /**
         * Empty means no filled slot and a nametag that cannot show anything: not plus, no style,
         * or an inactive style without extraText; a plus look whose inactive style has extraText
         * "x" is not empty.
         */
        public boolean empty() {
            return equipped.isEmpty() && (!plus || nametag == null || (!nametag.active() && nametag.extraText.isEmpty()));
        }
    }

    /**
     * UUID to the time of the last batch request; it holds back a new request for RETRY_MS even
     * when no answer ever came.
     */
    private static final Map<UUID, Long> ASKED = new ConcurrentHashMap<>();
    /**
     * Players whose relay answer had an entry; a later answer without an entry removes them again.
     */
    private static final Set<UUID> VEXO = ConcurrentHashMap.newKeySet();
    /** Rollen-Tags anderer Spieler. */
    private static final Map<UUID, String> ROLES = new ConcurrentHashMap<>();
    /** Kleingeschriebener Name → UUID der gesehenen Spieler. */
    private static final Map<String, UUID> NAMES = new ConcurrentHashMap<>();
    /**
     * Shared fallback for unknown players and for relay answers without an entry; Map.of makes its
     * slot map immutable.
     */
    public static final Look NONE = new Look(Map.of(), false, NametagStyle.NONE);
    /** Nach dieser Zeit wird ein Look neu geholt. */
    private static final long REFRESH_MS = 90_000;
    /** Fruehestens nach dieser Zeit wird eine schon angefragte UUID erneut angefragt. */
    private static final long RETRY_MS = 20_000;
    /**
     * UUID to the last parsed relay look; it is written only by the Http.IO task.
     */
    private static final Map<UUID, Look> CACHE = new ConcurrentHashMap<>();
    /**
     * UUID to the time its last answer was stored, which is what the REFRESH_MS staleness check
     * reads.
     */
    private static final Map<UUID, Long> FETCHED = new ConcurrentHashMap<>();
    /** Vorschau im Menue: slot → ID, leerer Wert entfernt den Slot. */
    public static volatile Map<String, String> preview;
    /** Menue offen: eigene Kosmetiken auch bei ausgeschalteter Anzeige zeigen. */
    public static volatile boolean inMenu;
    /**
     * Set before a batch is submitted and cleared in that task's finally block, so tick sends no
     * second batch meanwhile; it is volatile because another thread clears it.
     */
    private static volatile boolean busy;
    /**
     * Counts only ticks in which field_1687 and field_1724 are set, and it is never reset.
     */
    private static int ticks;

    private CosmeticsManager() {}

    /** Zuletzt genutzte Relay-Adresse; bei einem Wechsel wird alles neu abgefragt. */
    private static String lastRelay = "";
    /** Spieler, die beim letzten Durchlauf schon da waren. */
    private static final Set<UUID> PRESENT = ConcurrentHashMap.newKeySet();
    /** Neu gekommene Spieler, deren Join-Meldung auf die Antwort des Relays wartet. */
    private static final Map<UUID, String> JOINERS = new ConcurrentHashMap<>();
    /** Zeitpunkt des Betretens der Welt; Joins in den ersten 8 s werden nicht gemeldet. */
    private static long enteredAt;

    /** Alle 40 Ticks die Looks fehlender oder veralteter Spieler in einem Batch abfragen. */
    public static void tick(class_310 mc) {
        // Join tracking always resets here, but the look maps are wiped only when CACHE holds
        // something, so repeated null ticks do no extra work; ROLES is kept.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            enteredAt = 0;
            PRESENT.clear();
            JOINERS.clear();
            if (!CACHE.isEmpty()) {
                VEXO.clear();
                CACHE.clear();
                FETCHED.clear();
                ASKED.clear();
                NAMES.clear(); // Namen gehoeren zur verlassenen Welt
            }
            return;
        }
        // Skipped ticks are not made up: while a batch is still running, the next chance comes 40
        // counted ticks later.
        if (++ticks % 40 != 0 || busy) return;
        String api = VexoApi.relay();
        if (api.isEmpty()) return;

        // A relay change drops cached looks and both timestamp maps, so every player is asked
        // again from the new relay; VEXO and ROLES stay until the next answer.
        if (!api.equals(lastRelay)) {
            lastRelay = api;
            CACHE.clear();
            FETCHED.clear();
            ASKED.clear();
        }

        long now = System.currentTimeMillis();
        // Spieler in der Welt, ergaenzt um die Tab-Liste
        Map<UUID, String> nearby = new LinkedHashMap<>();
        // LinkedHashMap keeps this order, so with the 100 cap below, players from method_18456 are
        // queued before connection-only entries, and putIfAbsent keeps their names.
        for (class_1657 p : mc.field_1687.method_18456()) nearby.put(p.method_5667(), p.method_5477().getString());
        class_634 conn = mc.method_1562();
        if (conn != null) {
            // A failure while reading the connection entries is swallowed, and the round then uses
            // only the players from method_18456.
            try {
                for (class_640 info : conn.method_2880()) {
                    UUID id = info.method_2966().id();
                    if (id != null) nearby.putIfAbsent(id, info.method_2966().name());
                }
            } catch (Throwable ignored) {}
        }
        // trackJoins runs before the staleness loop because it clears FETCHED and ASKED for
        // unconfirmed newcomers, which puts them into this same batch.
        trackJoins(mc, nearby, now);
        // A name seen with a new UUID overwrites the old mapping; NAMES is cleared only when the
        // world is left.
        for (Map.Entry<UUID, String> e : nearby.entrySet()) if (e.getValue() != null) NAMES.put(e.getValue().toLowerCase(), e.getKey());
        UUID self = mc.field_1724.method_5667();
        // mit Account kommt der eigene Look aus dem Account, nicht vom Relay
        boolean selfFromAccount = VexoApi.account != null;
        List<String> todo = new ArrayList<>();
        for (UUID id : nearby.keySet()) {
            // With an account, self takes the own look from VexoApi.account, so the relay is not
            // asked for it.
            if (id.equals(self) && selfFromAccount) continue;
            Long fresh = FETCHED.get(id);
            Long asked = ASKED.get(id);
            boolean stale = fresh == null || now - fresh > REFRESH_MS;
            boolean recentlyAsked = asked != null && now - asked < RETRY_MS;
            // Example: fetched 100 s ago is stale (100 000 > 90 000), but if it was asked 15 s ago
            // it waits until 20 s have passed.
            if (stale && !recentlyAsked) {
                todo.add(id.toString());
                // At most 100 UUIDs go into one batch; the rest are picked up in later rounds.
                if (todo.size() >= 100) break;
            }
        }
        if (todo.isEmpty()) return;
        // ASKED is stamped before sending, so a failed request also waits RETRY_MS before the next
        // try.
        for (String s : todo) ASKED.put(UUID.fromString(s), now);
        busy = true;
        String url = api + "/cosmetics?uuids=" + URLEncoder.encode(String.join(",", todo), StandardCharsets.UTF_8);
        Http.IO.execute(() -> {
            try {
                JsonObject r = Http.get(url);
                long t = System.currentTimeMillis();
                for (String s : todo) {
                    UUID id = UUID.fromString(s);
                    // The answer is read as an object keyed by UUID string; without a key the
                    // player gets NONE, loses role and VEXO membership, and any pending join is
                    // dropped.
                    JsonObject o = Http.obj(r, s);
                    CACHE.put(id, o == null ? NONE : parse(o));
                    String role = o == null ? "" : Http.str(o, "role", "");
                    if (role == null || role.isEmpty()) ROLES.remove(id); else ROLES.put(id, role);
                    if (o != null) {
                        VEXO.add(id);
                        // A queued join message is sent only once the relay has confirmed the
                        // player.
                        String name = JOINERS.remove(id);
                        if (name != null) announceJoin(name);
                    } else {
                        JOINERS.remove(id);
                        VEXO.remove(id);
                    }
                    // Every requested UUID gets a timestamp, including those without an entry, so
                    // none of them are asked again for REFRESH_MS.
                    FETCHED.put(id, t);
                }
            } catch (Http.ApiException ignored) {
                // naechster Durchlauf fragt erneut
            } finally {
                // busy is cleared however the task ends; if it stayed set, tick would never send
                // another batch.
                busy = false;
            }
        });
    }

    /**
     * Keeps only primitive values whose ID Catalog knows, plus "cc:" values in slot "back"; &&
     * binds tighter than ||, so the "cc:" case applies only to that slot. Other values are dropped
     * silently, and the nametag is read only for plus users.
     */
    private static Look parse(JsonObject o) {
        Map<String, String> equipment = new HashMap<>();
        JsonObject eq = Http.obj(o, "equipped");
        if (eq != null) for (Map.Entry<String, JsonElement> e : eq.entrySet()) {
            if (e.getValue().isJsonPrimitive()
                && (Catalog.get(e.getValue().getAsString()) != null
                    // unregistrierter Eintrag ("cc:...") im Slot "back" wird durchgereicht
                    || "back".equals(e.getKey()) && e.getValue().getAsString().startsWith("cc:")))
                equipment.put(e.getKey(), e.getValue().getAsString());
        }
        boolean plus = Http.bool(o, "plus", false);
        NametagStyle tag = plus ? NametagStyle.fromJson(Http.obj(o, "nametag")) : NametagStyle.NONE;
        return new Look(Collections.unmodifiableMap(equipment), plus, tag);
    }

    /** Eigener Spieler oder eigener Account. */
    private static boolean isSelf(UUID id) {
        class_310 mc = class_310.method_1551();
        // The own entity UUID is checked first; the method_1548 UUID also matches when field_1724
        // is null, and a RuntimeException there counts as not self.
        if (mc.field_1724 != null && mc.field_1724.method_5667().equals(id)) return true;
        try {
            UUID s = mc.method_1548().method_44717();
            return s != null && s.equals(id);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * PRESENT.add is false for players already counted, so each arrival is handled once per stay.
     * Fresh, confirmed Vexo users are announced at once; any other arrival is queued and has its
     * timestamps cleared so that this tick's batch asks for it.
     */
    private static void trackJoins(class_310 mc, java.util.Map<UUID, String> nearby, long now) {
        // enteredAt is 0 after leaving a world, so the first tick in a world sets it.
        if (enteredAt == 0) enteredAt = now;
        // Example: after entering at 10 000 ms, an arrival at 17 000 is only recorded (7 000 ≤ 8
        // 000) and never announced, while one at 19 000 is handled.
        boolean seasoned = now - enteredAt > 8000;
        UUID self = mc.field_1724.method_5667();
        for (java.util.Map.Entry<UUID, String> e : nearby.entrySet()) {
            UUID id = e.getKey();
            if (!PRESENT.add(id)) continue;
            if (!seasoned) continue;
            if (id.equals(self) || e.getValue() == null) continue;
            java.lang.Long fresh = FETCHED.get(id);
            if (VEXO.contains(id) && fresh != null && now - fresh < REFRESH_MS) announceJoin(e.getValue());
            else {
                JOINERS.put(id, e.getValue());
                FETCHED.remove(id);
                ASKED.remove(id); // Nutzer noch unbestaetigt → frisch abfragen
            }
        }
        // Players who left drop out of PRESENT, so coming back counts as a new arrival; queued
        // joins for absent players are discarded.
        PRESENT.retainAll(nearby.keySet());
        JOINERS.keySet().retainAll(nearby.keySet());
    }

    /**
     * The message goes through mc.execute because the Http.IO task also calls this, and it checks
     * field_1724 again when it runs.
     */
    private static void announceJoin(String name) {
        if (!GlobalConfig.vexoJoinMessage) return;
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (mc.field_1724 == null) return;
            class_5250 msg = class_2561.method_43473()
                .method_10852(class_2561.method_43470("✦ ").method_54663(0x7C5CFF))
                .method_10852(class_2561.method_43470(name).method_54663(0xFFFFFF))
                .method_10852(class_2561.method_43470(" ist mit VexoClient online").method_54663(0xB9A8FF));
            mc.field_1724.method_7353(msg, false);
        });
    }

    public static void setRole(UUID id, String role) {
        if (id == null) return;
        // A null or empty role, or one longer than 16 characters, removes the tag instead of
        // storing it.
        if (role == null || role.isEmpty() || role.length() > 16) ROLES.remove(id);
        else ROLES.put(id, role);
    }

    /** Rollen-Tag fuer einen Spieler; eigener aus dem Account, Team-Mitglieder koennen fremde Tags ausblenden. */
    public static String role(UUID id) {
        if (id == null) return "";
        if (isSelf(id)) {
            VexoApi.Account a = VexoApi.account;
            // The own tag shows only when the account has roleTag set and a role.
            return a != null && a.roleTag && a.role != null ? a.role : "";
        }
        VexoApi.Account me = VexoApi.account;
        boolean staff = me != null && me.role != null && !me.role.isEmpty();
        // An account with any non-empty role counts as staff; staff see no foreign tags while
        // showRoleTags is off, and everyone else always sees them.
        return (staff && !GlobalConfig.showRoleTags) ? "" : ROLES.getOrDefault(id, "");
    }

    /** Look eines Spielers, ohne Sichtbarkeitsschalter. */
    public static Look get(UUID id) {
        if (id == null) return NONE;
        // The own UUID skips CACHE and goes through self, so the menu preview applies.
        if (isSelf(id)) return self();
        Look l = CACHE.get(id);
        return l == null ? NONE : l;
    }

    /** Eigener Look: aus dem Account, sonst vom Relay; darueber die Menue-Vorschau. */
    public static Look self() {
        VexoApi.Account acc = VexoApi.account;
        // account and preview are read once into locals, so a change during the call cannot mix
        // two states.
        Map<String, String> p = preview;
        Look base;
        if (acc != null) {
            // The account's nametag is used only when plus is set.
            base = new Look(acc.equipped, acc.plus, acc.plus ? acc.nametag : NametagStyle.NONE);
        } else {
            class_310 mc = class_310.method_1551();
            Look cached = mc.field_1724 == null ? null : CACHE.get(mc.field_1724.method_5667());
            base = cached == null ? NONE : cached;
        }
        if (p == null || p.isEmpty()) return base;
        // The preview is applied to a copy: base {back: wings_angel} with preview {back: "", head:
        // halo} gives {head: halo}.
        java.util.Map<String, String> eq = new HashMap<>(base.equipped());
        for (java.util.Map.Entry<String, String> e : p.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) eq.remove(e.getKey());
            else eq.put(e.getKey(), e.getValue());
        }
        return new Look(eq, base.plus(), base.nametag());
    }

    /** Look zum Rendern, unter Beachtung der Sichtbarkeitsschalter. */
    public static Look forRender(UUID id) {
        // The own look shows with showOwnCosmetics or while inMenu; other players need
        // showCosmetics.
        if (isSelf(id)) return (GlobalConfig.showOwnCosmetics || inMenu) ? self() : NONE;
        return GlobalConfig.showCosmetics ? get(id) : NONE;
    }

    /** UUIDs der erkannten VexoClient-Nutzer. */
    public static java.util.Set<UUID> vexoUsers() { return VEXO; }

    /** UUID eines gesehenen Spielers zu seinem Namen, sonst null. */
    public static UUID byName(String name) { return name == null ? null : NAMES.get(name.toLowerCase()); }

    /** UUID zur Entity-ID, oder null. */
    public static UUID uuidOf(int entityId) {
        class_310 mc = class_310.method_1551();
        // The own entity is matched by ID before method_8469 is tried, so it does not depend on
        // field_1687.
        if (mc.field_1724 != null && mc.field_1724.method_5628() == entityId) return mc.field_1724.method_5667();
        if (mc.field_1687 == null) return null;
        class_1297 e = mc.field_1687.method_8469(entityId);
        return e == null ? null : e.method_5667();
    }

    public static boolean isVexoUser(UUID id) { return id != null && VEXO.contains(id); }

    /** Kleingeschriebener Name zu einer UUID, sonst null. */
    public static String nameOf(UUID id) {
        // This is a linear scan; if several names map to the UUID, which one is returned depends
        // on map iteration order.
        for (Map.Entry<String, UUID> e : NAMES.entrySet()) if (e.getValue().equals(id)) return e.getKey();
        return null;
    }

    /** Kleingeschriebener Name → aktiver Nametag-Stil, nur wenn die Option an ist. */
    public static Map<String, NametagStyle> styledNames() {
        Map<String, NametagStyle> out = new HashMap<>();
        // A new map is built on each call, and it is empty while showNametagFx is off.
        if (!GlobalConfig.showNametagFx) return out;
        for (Map.Entry<String, UUID> e : NAMES.entrySet()) {
            Look l = get(e.getValue());
            if (l.plus() && l.nametag() != null && l.nametag().active()) out.put(e.getKey(), l.nametag());
        }
        // eigener Name
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            Look me = self();
            // The own name is put last, so it replaces any NAMES-based entry under the same
            // lower-cased name.
            if (me.plus() && me.nametag() != null && me.nametag().active()) out.put(mc.field_1724.method_5477().getString().toLowerCase(), me.nametag());
        }
        return out;
    }

    /**
     * Clearing both timestamps makes the next batch ask for the player again; the cached look
     * stays until the answer arrives.
     */
    public static void forget(UUID id) {
        FETCHED.remove(id);
        ASKED.remove(id);
    }
}
