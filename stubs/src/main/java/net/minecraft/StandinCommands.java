/*
 * Each call of run builds one parser over the command line. command reads the first word and
 * passes control to that command's method. Each method reads its arguments left to right through
 * the shared cursor pos. Any failing argument throws Refused with that cursor, which run turns
 * into a red error line plus the last ten characters before it, as vanilla shows errors. /execute
 * in only replaces the world field and loops until run, which re-enters command on the same
 * cursor.
 */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No game class: the vanilla commands of the stand-in server (singleplayer and multiplayer), which the game's server
 * would run. For the local player it runs, in their vanilla syntax, /gamemode, /give, /item replace entity, /enchant,
 * /xp add ... levels, /setblock, /summon, /effect give, /damage, /kill, /title ... title, /tp and /execute in ... run,
 * on the server's worlds (which the client's worlds show), and answers as the game does: feedback, or an error line
 * and the command up to the error, in German. Of a summoned entity's data only a villager's profession is read; of an
 * item's components (/give, /item) its damage, enchantments and stored enchantments.
 */
final class StandinCommands {
    /** the commands the server's command tree offers */
    static final List<String> NAMES = List.of("gamemode", "give", "item", "enchant", "xp", "experience", "setblock", "summon",
            "effect", "damage", "kill", "title", "tp", "teleport", "execute");

    private static final String INCOMPLETE = "Unbekannter oder unvollständiger Befehl, siehe unten für Fehlermeldung";
    private static final Pattern PROFESSION = Pattern.compile("profession\\s*:\\s*\"?([a-z0-9_:]+)\"?");

    /** the command can't run: the message and where in the line it went wrong */
    private static final class Refused extends Exception {
        final int at;

        Refused(String message, int at) {
            super(message, null, false, false);
            this.at = at;
        }
    }

    private final class_310 client;
    private final class_746 player;
    private final String line;
    private final Consumer<class_2561> out;
    private int pos;
    /** the world the command runs in (/execute in changes it) */
    private class_1937 world;

    private StandinCommands(class_310 client, String line, Consumer<class_2561> out) {
        this.client = client;
        this.player = client.field_1724;
        this.line = line;
        this.out = out;
        this.world = client.field_1687;
    }

    /** Whether the server has this command (the first word of the line). */
    static boolean knows(String command) {
        return NAMES.contains(command.split(" ", 2)[0]);
    }

    /** Runs the command line (without the slash); feedback and errors go out as the server's game messages. */
    static void run(class_310 client, String command, Consumer<class_2561> out) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        StandinCommands c = new StandinCommands(client, command, out);
        try {
            c.command();
        } catch (Refused e) {
            out.accept(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
            int at = Math.min(e.at, command.length());
            out.accept(class_2561.method_43470((at > 10 ? "..." : "") + command.substring(Math.max(0, at - 10), at))
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470("<--[HIER]").method_27692(class_124.field_1061).method_27692(class_124.field_1056)));
        }
    }

    // ---- the commands ----

    private void command() throws Refused {
        String name = word();
        switch (name) {
            case "gamemode" -> gamemode();
            case "give" -> give();
            case "item" -> item();
            case "enchant" -> enchant();
            case "xp", "experience" -> xp();
            case "setblock" -> setblock();
            case "summon" -> summon();
            case "effect" -> effect();
            case "damage" -> damage();
            case "kill" -> kill();
            case "title" -> title();
            case "tp", "teleport" -> teleport();
            case "execute" -> execute();
            default -> throw new Refused(INCOMPLETE, pos);
        }
    }

    private void gamemode() throws Refused {
        int at = skip();
        String mode = word();
        class_1934 m = switch (mode) {
            case "survival" -> class_1934.field_9215;
            case "creative" -> class_1934.field_9220;
            case "adventure" -> class_1934.field_9216;
            case "spectator" -> class_1934.field_9219;
            default -> throw new Refused("Unbekannter Spielmodus: " + mode, at);
        };
        String modeName = switch (m) {
            case field_9215 -> "Überlebensmodus";
            case field_9220 -> "Kreativmodus";
            case field_9216 -> "Abenteuermodus";
            case field_9219 -> "Zuschauermodus";
        };
        List<class_1297> targets = more() ? targets(true) : List.of(player);
        end();
        for (class_1297 e : targets) {
            if (e == player) {
                client.field_1761.method_2907(m);
                say("Eigener Spielmodus wurde auf " + modeName + " gesetzt");
            } else {
                // For another player only the fields of the object from method_31549 change, while
                // vanilla /gamemode switches that player's game mode itself.
                class_1656 a = ((class_1657) e).method_31549();
                a.field_7477 = m == class_1934.field_9220;
                a.field_7478 = a.field_7480 = m == class_1934.field_9220 || m == class_1934.field_9219;
                if (!a.field_7478) a.field_7479 = false;
                say("Spielmodus von " + name(e) + " wurde auf " + modeName + " gesetzt");
            }
        }
    }

    private void give() throws Refused {
        List<class_1297> targets = targets(true);
        class_1799 given = stack(word0());
        class_1792 item = given.method_7909();
        int max = item.method_7882() * 100;
        int count = more() ? integer(1, Integer.MAX_VALUE) : 1;
        if (count > max) throw new Refused("Es können nicht mehr als " + max + " × " + itemName(item) + " gegeben werden", pos);
        end();
        for (class_1297 e : targets) {
            class_1657 p = (class_1657) e;
            for (int left = count; left > 0; ) {
                class_1799 stack = given.method_46651(Math.min(left, item.method_7882()));
                left -= stack.method_7947();
                p.method_31548().method_7394(stack);
                if (!stack.method_7960()) p.method_7328(stack, false);
            }
        }
        say(count + " × " + itemName(item) + " an " + names(targets) + " gegeben");
    }

    private void item() throws Refused {
        literal("replace");
        literal("entity");
        List<class_1297> targets = targets(false);
        int at = skip();
        String slotName = word();
        // Only these six slots are known, while vanilla /item replace entity also takes others
        // such as container.<n>.
        class_1304 slot = switch (slotName) {
            case "armor.head" -> class_1304.field_6169;
            case "armor.chest" -> class_1304.field_6174;
            case "armor.legs" -> class_1304.field_6172;
            case "armor.feet" -> class_1304.field_6166;
            case "weapon", "weapon.mainhand" -> class_1304.field_6173;
            case "weapon.offhand" -> class_1304.field_6171;
            default -> throw new Refused("Unbekannter Slot „" + slotName + "“", at);
        };
        literal("with");
        class_1799 stack = stack(word0());
        class_1792 item = stack.method_7909();
        stack.method_7939(more() ? integer(1, 99) : 1);
        end();
        int done = 0;
        for (class_1297 e : targets) {
            if (!(e instanceof class_1309 living)) continue;
            living.method_5673(slot, stack.method_7972());
            done++;
        }
        if (done == 0) throw new Refused("Kein Ziel hat den Slot " + slotName, line.length());
        say((done == 1 ? "Ein Slot von " + names(targets) + " wurde" : done + " Slots wurden") + " durch " + itemName(item) + " ersetzt");
    }

    private void enchant() throws Refused {
        List<class_1297> targets = targets(false);
        int at = skip();
        class_2960 id = id(word(), at);
        class_2378<class_1887> registry = world.method_30349().method_30530(class_7924.field_41265);
        class_6880<class_1887> enchantment = registry.method_46746(class_5321.method_29179(class_7924.field_41265, id))
                .orElseThrow(() -> new Refused("Unbekannte Verzauberung: " + id, at));
        int level = more() ? integer(0, Integer.MAX_VALUE) : 1;
        end();
        if (level > enchantment.comp_349().method_8183()) {
            throw new Refused(level + " ist höher als die maximale Stufe von " + enchantment.comp_349().method_8183()
                    + ", die von dieser Verzauberung unterstützt wird", line.length());
        }
        // The first target that fails throws, and targets already enchanted keep the enchantment.
        // Vanilla skips failing targets when there are several, and errors only if none succeeded.
        for (class_1297 e : targets) {
            class_1799 held = e instanceof class_1309 living ? living.method_6047() : class_1799.field_8037;
            if (held.method_7960()) throw new Refused(name(e) + " hält keinen Gegenstand", line.length());
            class_9304 now = held.method_58695(class_9334.field_49633, class_9304.field_49385);
            boolean fits = enchantment.comp_349().method_60046(held);
            // An enchantment the item already has counts as fitting here, while vanilla refuses
            // it, because an enchantment never combines with itself there.
            for (class_6880<class_1887> other : now.method_57534()) fits &= other.equals(enchantment) || class_1887.method_60033(other, enchantment);
            if (!fits) throw new Refused(itemName(held.method_7909()) + " kann diese Verzauberung nicht erhalten", line.length());
            class_9304.class_9305 b = new class_9304.class_9305(now);
            b.method_57550(enchantment, level);
            held.method_57379(class_9334.field_49633, b.method_57549());
        }
        say("Verzauberung " + class_1887.method_8179(enchantment, level).getString() + " wurde auf den Gegenstand von "
                + names(targets) + " angewendet");
    }

    private void xp() throws Refused {
        literal("add");
        List<class_1297> targets = targets(true);
        int levels = integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
        literal("levels");
        end();
        for (class_1297 e : targets) ((class_1657) e).field_7520 = Math.max(0, ((class_1657) e).field_7520 + levels);
        say(levels + " Erfahrungsstufen an " + names(targets) + " gegeben");
    }

    private void setblock() throws Refused {
        int at = skip();
        class_2338 p = class_2338.method_49637(coord(player.method_23317(), false), coord(player.method_23318(), false),
                coord(player.method_23321(), false));
        class_2680 state = blockState();
        String mode = more() ? word() : "replace";
        if (!List.of("replace", "keep", "destroy").contains(mode)) throw new Refused("Falsches Argument für Befehl", pos - mode.length());
        end();
        if (!world.method_24794(p)) throw new Refused("Diese Position befindet sich außerhalb der Welt!", at);
        if (!world.method_8477(p)) throw new Refused("Diese Position ist nicht geladen", at);
        if (mode.equals("keep") && !world.method_8320(p).method_26215()) throw new Refused("Der Block konnte nicht platziert werden", line.length());
        if (mode.equals("destroy")) world.method_22352(p, true);
        if (!world.method_8652(p, state, 3)) throw new Refused("Der Block konnte nicht platziert werden", line.length());
        say("Block bei " + p.method_10263() + ", " + p.method_10264() + ", " + p.method_10260() + " wurde geändert");
    }

    private void summon() throws Refused {
        int at = skip();
        class_2960 id = id(word(), at);
        class_1299<?> type = class_7923.field_41177.method_63535(id);
        if (type == null) throw new Refused("Unbekanntes Objekt: " + id, at);
        double x = player.method_23317(), y = player.method_23318(), z = player.method_23321();
        if (more() && !line.startsWith("{", skip())) {
            x = coord(x, true);
            y = coord(y, false);
            z = coord(z, true);
        }
        String data = more() ? line.substring(skip()) : "";
        pos = line.length();
        class_1297 e = type.method_5883(world, class_3730.field_16462);
        if (e == null) throw new Refused("Das Objekt konnte nicht erzeugt werden", line.length());
        Matcher m = PROFESSION.matcher(data);
        if (m.find() && !(e instanceof class_1646 v && v.standinSetProfession(m.group(1)))) {
            throw new Refused("Ungültige Objektdaten: unbekannter Beruf „" + m.group(1) + "“", line.length());
        }
        // No check keeps the position inside the world, while vanilla /summon refuses such a
        // position.
        e.method_5808(x, y, z, e.method_36454(), e.method_36455());
        world.method_8649(e);
        say("Neues Objekt " + name(e) + " wurde erzeugt");
    }

    private void effect() throws Refused {
        literal("give");
        List<class_1297> targets = targets(false);
        int at = skip();
        class_2960 id = id(word(), at);
        class_6880<class_1291> effect = class_7923.field_41174
                .method_46746(class_5321.method_29179(class_5321.method_29180(class_2960.method_60655("minecraft", "mob_effect")), id))
                .orElseThrow(() -> new Refused("Unbekannter Effekt: " + id, at));
        // Only the id prefix marks an effect as instant. Saturation, which vanilla treats as
        // instant, therefore gets 600 ticks by default here and its duration times 20.
        boolean instant = id.method_12832().startsWith("instant_");
        int ticks = instant ? 1 : 600;
        if (more()) {
            if (line.startsWith("infinite", skip())) {
                word();
                ticks = -1;
            } else {
                ticks = integer(1, 1000000) * (instant ? 1 : 20);
            }
        }
        int amplifier = more() ? integer(0, 255) : 0;
        boolean hide = more() && bool();
        end();
        int done = 0;
        for (class_1297 e : targets) {
            if (!(e instanceof class_1309 living)) continue;
            // Both instant effects act directly here, without vanilla's inversion for undead,
            // which there are hurt by instant health and healed by instant damage.
            if (id.method_12832().equals("instant_health")) living.method_6025(4 << Math.min(amplifier, 20));
            else if (id.method_12832().equals("instant_damage")) living.standinDamage(6 << Math.min(amplifier, 20));
            else living.method_6092(new class_1293(effect, ticks, amplifier, false, !hide, true));
            done++;
        }
        if (done == 0) throw new Refused("Der Effekt konnte nicht angewendet werden (das Ziel ist entweder immun gegen Effekte oder hat etwas Stärkeres)", line.length());
        say("Effekt " + effect.comp_349().method_5560().getString() + " wurde auf " + names(targets) + " angewendet");
    }

    private void damage() throws Refused {
        class_1297 target = single(targets(false));
        float amount = number(0);
        end();
        // A target that isn't living is always refused here, while vanilla /damage hits any entity
        // and refuses only when the damage doesn't take effect.
        if (!(target instanceof class_1309 living)) throw new Refused("Das Ziel ist gegen diese Schadensart unverwundbar", line.length());
        living.standinDamage(amount);
        say(format(amount) + " Schaden auf " + name(target) + " angewendet");
    }

    private void kill() throws Refused {
        List<class_1297> targets = more() ? targets(false) : List.of(player);
        end();
        for (class_1297 e : targets) {
            if (e instanceof class_1309 living) living.standinKill();
            else e.method_5650(class_1297.class_5529.field_26998);
        }
        say(targets.size() == 1 ? name(targets.get(0)) + " wurde getötet" : targets.size() + " Objekte wurden getötet");
    }

    private void title() throws Refused {
        List<class_1297> targets = targets(true);
        literal("title");
        int at = skip();
        String raw = line.substring(at).strip();
        class_2561 text;
        try {
            JsonElement json = raw.startsWith("\"") || raw.startsWith("{") ? JsonParser.parseString(raw) : null;
            if (json == null && !raw.isEmpty() && !raw.contains(" ")) text = class_2561.method_43470(raw);
            else if (json != null && json.isJsonPrimitive()) text = class_2561.method_43470(json.getAsString());
            else if (json != null && json.isJsonObject() && json.getAsJsonObject().has("text")) {
                text = class_2561.method_43470(json.getAsJsonObject().get("text").getAsString());
            } else {
                throw new Refused(raw.isEmpty() ? INCOMPLETE : "Ungültiger Text: " + raw, raw.isEmpty() ? at : line.length());
            }
        } catch (RuntimeException e) {
            throw new Refused("Ungültiger Text: " + raw, line.length());
        }
        if (targets.contains(player)) client.field_1705.method_34004(text);
        say("Neuer Titel wird für " + names(targets) + " angezeigt");
    }

    private void teleport() throws Refused {
        int at = skip();
        List<class_1297> targets = List.of(player);
        if (!looksLikeCoordinate()) {
            targets = targets(false);
            if (!more()) {
                pos = at;
                targets = List.of(player);
            }
        }
        class_1297 to = null;
        double x, y, z;
        if (looksLikeCoordinate()) {
            x = coord(player.method_23317(), true);
            y = coord(player.method_23318(), false);
            z = coord(player.method_23321(), true);
        } else {
            to = single(targets(false));
            x = to.method_23317();
            y = to.method_23318();
            z = to.method_23321();
        }
        end();
        class_1937 into = to != null ? to.world : world;
        for (class_1297 e : targets) {
            if (e.world.storage != into.storage) {
                if (e == player) client.standinChangeDimension(into.storage.dimension);
                else {
                    e.world.storage.entities.remove(e.method_5628());
                    into.method_8649(e);
                }
            }
            // Each target keeps its own rotation, also when sent to an entity, while vanilla takes
            // the destination entity's rotation.
            e.method_5808(x, y, z, e.method_36454(), e.method_36455());
            e.method_18800(0, 0, 0);
        }
        say((targets.size() == 1 ? name(targets.get(0)) : targets.size() + " Objekte") + " wurde" + (targets.size() == 1 ? "" : "n")
                + " nach " + String.format(Locale.ROOT, "%f, %f, %f", x, y, z) + " teleportiert");
    }

    private void execute() throws Refused {
        while (true) {
            int at = skip();
            String sub = word();
            if (sub.equals("run")) {
                command();
                return;
            }
            if (!sub.equals("in")) throw new Refused(INCOMPLETE, at);
            int dimAt = skip();
            class_2960 id = id(word(), dimAt);
            if (!id.method_12836().equals("minecraft") || !class_1937.DIMENSIONS.contains(id.method_12832())) {
                throw new Refused("Unbekannte Dimension: " + id, dimAt);
            }
            world = new class_3218(world, id.method_12832());
        }
    }

    // ---- arguments ----

    /** the entities a selector (@s, @p, @a, @r, @e, @n with [type=, name=, distance=, limit=, sort=]) or a player's name names */
    private List<class_1297> targets(boolean playersOnly) throws Refused {
        int at = skip();
        String t = word();
        List<class_1297> found = new ArrayList<>();
        if (t.startsWith("@")) {
            char kind = t.length() > 1 ? t.charAt(1) : ' ';
            Map<String, String> args = selectorArgs(t.substring(Math.min(2, t.length())), at);
            switch (kind) {
                case 's' -> found.add(player);
                // Only the command's world is searched. Vanilla @a, @r and @e search every
                // dimension unless a position option such as distance is given.
                case 'p', 'a', 'r' -> found.addAll(world.method_18456());
                case 'e', 'n' -> world.storage.entities.values().stream().filter(e -> !e.method_31481()).forEach(found::add);
                default -> throw new Refused("Unbekannter Selektortyp „" + t + "“", at);
            }
            String type = args.get("type");
            if (type != null) {
                boolean not = type.startsWith("!");
                class_2960 id = id(not ? type.substring(1) : type, at);
                found.removeIf(e -> id.equals(class_7923.field_41177.method_10221(e.method_5864())) == not);
            }
            if (args.containsKey("name")) found.removeIf(e -> !e.method_5477().getString().equals(args.get("name")));
            if (args.containsKey("distance")) {
                String d = args.get("distance");
                int dots = d.indexOf("..");
                double min = dots == 0 ? 0 : parse(dots < 0 ? d : d.substring(0, dots), at);
                double max = dots < 0 ? min : dots + 2 == d.length() ? Double.MAX_VALUE : parse(d.substring(dots + 2), at);
                found.removeIf(e -> e.method_5739(player) < min || e.method_5739(player) > max);
            }
            if (playersOnly && (kind == 'e' || kind == 'n') && !"player".equals(type) && !"minecraft:player".equals(type)) {
                throw new Refused("Nur Spieler können betroffen sein, aber der angegebene Selektor schließt Objekte ein", pos);
            }
            // Only sort=nearest is applied. Any other value, including vanilla's furthest, random
            // and arbitrary, is accepted and ignored, while vanilla applies those three and
            // rejects unknown values.
            if (kind == 'r') java.util.Collections.shuffle(found);
            else if (kind == 'p' || kind == 'n' || "nearest".equals(args.get("sort"))) found.sort(Comparator.comparingDouble(e -> e.method_5858(player)));
            int limit = kind == 's' || kind == 'p' || kind == 'r' || kind == 'n' ? 1 : Integer.MAX_VALUE;
            if (args.containsKey("limit")) limit = (int) parse(args.get("limit"), at);
            if (found.size() > limit) found = new ArrayList<>(found.subList(0, limit));
        } else {
            for (class_1937.Storage s : world.storage.dimensions.values()) {
                for (class_1297 e : s.entities.values()) {
                    if (e instanceof class_1657 p && p.method_7334().name().equals(t)) found.add(e);
                }
            }
        }
        if (playersOnly) found.removeIf(e -> !(e instanceof class_1657));
        if (found.isEmpty()) throw new Refused(playersOnly || !t.startsWith("@") ? "Es wurde kein Spieler gefunden" : "Es wurde kein Objekt gefunden", pos);
        return found;
    }

    private Map<String, String> selectorArgs(String text, int at) throws Refused {
        Map<String, String> args = new LinkedHashMap<>();
        if (text.isEmpty()) return args;
        if (!text.startsWith("[") || !text.endsWith("]")) throw new Refused("Ungültiger Selektor", at);
        for (String part : text.substring(1, text.length() - 1).split(",")) {
            if (part.isBlank()) continue;
            String[] kv = part.split("=", 2);
            String key = kv[0].strip();
            if (kv.length < 2 || !List.of("type", "name", "distance", "limit", "sort").contains(key)) {
                throw new Refused("Unbekannte Option „" + key + "“", at);
            }
            args.put(key, kv[1].strip());
        }
        return args;
    }

    private class_1297 single(List<class_1297> targets) throws Refused {
        if (targets.size() > 1) throw new Refused("Nur ein Objekt ist erlaubt, aber der angegebene Selektor könnte mehrere zurückgeben", pos);
        return targets.get(0);
    }

    /**
     * the item of an id with its components, as /give and /item take it: minecraft:elytra[damage=420],
     * diamond_sword[enchantments={sharpness:5}], enchanted_book[stored_enchantments={mending:1}]
     */
    private class_1799 stack(int at) throws Refused {
        String t = line.substring(at, pos);
        int bracket = t.indexOf('[');
        class_2960 id = id(bracket < 0 ? t : t.substring(0, bracket), at);
        class_1792 item = class_7923.field_41178.method_63535(id);
        if (item == null || item == class_1802.field_8162) throw new Refused("Unbekannter Gegenstand: " + id, at);
        class_1799 stack = new class_1799(item);
        if (bracket < 0) return stack;
        if (!t.endsWith("]")) throw new Refused("Erwartet: ] zum Schließen der Gegenstandskomponenten", pos);
        for (String part : parts(t.substring(bracket + 1, t.length() - 1))) {
            String[] kv = part.split("=", 2);
            String key = kv[0].strip(), value = kv.length < 2 ? "" : kv[1].strip();
            switch (key.startsWith("minecraft:") ? key.substring(10) : key) {
                case "damage" -> {
                    if (!value.matches("\\d{1,9}")) throw new Refused("Fehlerhafte Komponente „" + key + "“: „" + value + "“", at);
                    stack.method_57379(class_9334.field_49629, Integer.parseInt(value));
                }
                case "enchantments" -> stack.method_57379(class_9334.field_49633, enchantments(key, value, at));
                case "stored_enchantments" -> stack.method_57379(class_9334.field_49643, enchantments(key, value, at));
                default -> throw new Refused("Unbekannte Gegenstandskomponente „" + key + "“", at);
            }
        }
        return stack;
    }

    /** the enchantments of a component, as {sharpness:5,"minecraft:unbreaking":3} */
    private class_9304 enchantments(String key, String value, int at) throws Refused {
        if (!value.startsWith("{") || !value.endsWith("}")) throw new Refused("Fehlerhafte Komponente „" + key + "“: „" + value + "“", at);
        class_2378<class_1887> registry = world.method_30349().method_30530(class_7924.field_41265);
        class_9304.class_9305 b = new class_9304.class_9305(class_9304.field_49385);
        for (String part : parts(value.substring(1, value.length() - 1))) {
            int colon = part.lastIndexOf(':');
            class_2960 id = id(part.substring(0, Math.max(0, colon)).strip().replace("\"", ""), at);
            class_6880<class_1887> enchantment = registry.method_46746(class_5321.method_29179(class_7924.field_41265, id))
                    .orElseThrow(() -> new Refused("Fehlerhafte Komponente „" + key + "“: unbekannte Verzauberung " + id, at));
            int level = (int) parse(part.substring(colon + 1).strip(), at);
            if (level < 1 || level > 255) throw new Refused("Fehlerhafte Komponente „" + key + "“: Stufe " + level + " nicht in [1-255]", at);
            b.method_57550(enchantment, level);
        }
        return b.method_57549();
    }

    /** the parts of a list, split at the commas outside braces */
    private static List<String> parts(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') depth--;
            else if (c == ',' && depth == 0) {
                if (!text.substring(start, i).isBlank()) parts.add(text.substring(start, i).strip());
                start = i + 1;
            }
        }
        return parts;
    }

    /** a block state as minecraft:oak_log[axis=y] */
    private class_2680 blockState() throws Refused {
        int at = skip();
        String t = word();
        int bracket = t.indexOf('[');
        class_2960 id = id(bracket < 0 ? t : t.substring(0, bracket), at);
        class_2248 block = class_7923.field_41175.method_63535(id);
        if (block == null) throw new Refused("Unbekannter Block: " + id, at);
        class_2680 state = block.method_9564();
        if (bracket < 0) return state;
        if (!t.endsWith("]")) throw new Refused("Erwartet: ] zum Schließen der Blockzustandseigenschaften", pos);
        for (String part : t.substring(bracket + 1, t.length() - 1).split(",")) {
            if (part.isBlank()) continue;
            String[] kv = part.split("=", 2);
            class_2769<?> property = block.properties().stream().filter(p -> p.method_11899().equals(kv[0])).findFirst()
                    .orElseThrow(() -> new Refused("Block " + id + " hat keine Eigenschaft „" + kv[0] + "“", at));
            class_2680 next = kv.length < 2 ? null : with(state, property, kv[1]);
            if (next == null) {
                throw new Refused("Block " + id + " akzeptiert „" + (kv.length < 2 ? "" : kv[1]) + "“ nicht für die Eigenschaft " + kv[0], at);
            }
            state = next;
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value).map(v -> state.method_11657(property, v)).orElse(null);
    }

    /** one coordinate: absolute, or ~ / ~n from the base; a whole x or z goes to the block's middle where asked */
    private double coord(double base, boolean center) throws Refused {
        int at = skip();
        String t = word();
        if (t.startsWith("~")) return base + (t.length() == 1 ? 0 : parse(t.substring(1), at));
        double v = parse(t, at);
        return center && !t.contains(".") ? v + 0.5 : v;
    }

    private boolean looksLikeCoordinate() {
        if (!more()) return false;
        char c = line.charAt(skip());
        return c == '~' || c == '-' || c == '.' || Character.isDigit(c);
    }

    private int integer(int min, int max) throws Refused {
        int at = skip();
        String t = word();
        int v;
        try {
            v = Integer.parseInt(t);
        } catch (NumberFormatException e) {
            throw new Refused("Ungültige Ganzzahl „" + t + "“", at);
        }
        if (v < min) throw new Refused("Die Ganzzahl darf nicht kleiner als " + min + " sein, " + v + " gefunden", at);
        if (v > max) throw new Refused("Die Ganzzahl darf nicht größer als " + max + " sein, " + v + " gefunden", at);
        return v;
    }

    private float number(float min) throws Refused {
        int at = skip();
        float v = (float) parse(word(), at);
        if (v < min) throw new Refused("Die Kommazahl darf nicht kleiner als " + format(min) + " sein, " + format(v) + " gefunden", at);
        return v;
    }

    private boolean bool() throws Refused {
        int at = skip();
        String t = word();
        if (!t.equals("true") && !t.equals("false")) throw new Refused("Ungültiger Wahrheitswert, „true“ oder „false“ erwartet, „" + t + "“ gefunden", at);
        return t.equals("true");
    }

    private static double parse(String t, int at) throws Refused {
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new Refused(t.isEmpty() ? "Zahl erwartet" : "Ungültige Zahl „" + t + "“", at);
        }
    }

    /** an id; minecraft: where no namespace is given */
    private static class_2960 id(String t, int at) throws Refused {
        class_2960 id = class_2960.method_12829(t);
        if (id == null) throw new Refused("Ungültige ID: " + t, at);
        return id;
    }

    // ---- reading the line ----

    /** skips the spaces and gives the position of the next argument */
    private int skip() {
        while (pos < line.length() && line.charAt(pos) == ' ') pos++;
        return pos;
    }

    private boolean more() {
        return skip() < line.length();
    }

    /** the next argument; brackets, braces and quotes keep their spaces */
    private String word() throws Refused {
        int start = skip();
        if (start >= line.length()) throw new Refused(INCOMPLETE, start);
        int depth = 0;
        boolean quoted = false;
        for (; pos < line.length(); pos++) {
            char c = line.charAt(pos);
            if (c == '"') quoted = !quoted;
            else if (!quoted && (c == '[' || c == '{')) depth++;
            else if (!quoted && (c == ']' || c == '}')) depth--;
            else if (c == ' ' && !quoted && depth <= 0) break;
        }
        return line.substring(start, pos);
    }

    /** the position where the argument just read starts */
    private int word0() throws Refused {
        int at = skip();
        word();
        return at;
    }

    private void literal(String expected) throws Refused {
        int at = skip();
        if (!word().equals(expected)) throw new Refused(INCOMPLETE, at);
    }

    private void end() throws Refused {
        if (more()) throw new Refused("Falsches Argument für Befehl", skip());
    }

    // ---- answers ----

    private void say(String text) {
        out.accept(class_2561.method_43470(text));
    }

    private static String name(class_1297 e) {
        return e.method_5477().getString();
    }

    private static String names(List<class_1297> targets) {
        return targets.size() == 1 ? name(targets.get(0)) : targets.size() + " Spieler";
    }

    private static String itemName(class_1792 item) {
        return "[" + item.method_63680().getString() + "]";
    }

    private static String format(float v) {
        return v == (int) v ? Integer.toString((int) v) : Float.toString(v);
    }
}
