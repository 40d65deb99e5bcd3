/*
 * Models one opened container used as a material source: its position, dimension, title, slot
 * count and per-item totals. capture() builds it from the open screen and keeps that screen's
 * handler, so refresh() can recount while the handler is still mc.field_1724.field_7512, and
 * reattach() links a newly opened handler. toJson() and fromJson() persist it with items keyed by
 * registry id, skipping unknown ids on load. The counts map is changed in place and counts()
 * returns that same map.
 */
package de.soltazo.vexoclient.schematic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1716;
import net.minecraft.class_1722;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Ausgewählter Vorratsbehälter: Position, Dimension, Titel und der zuletzt gesehene Inhalt je Item. Reines Modell ohne Rendering.
 */
public final class ChestSelection
{
    public final class_2338 pos; // absolute Weltkoordinate
    public final class_5321<class_1937> dimension;
    public final String title;
    /**
     * Number of slots not backed by class_1661, fixed when the selection is created.
     */
    public final int slots;
    /**
     * Total count per item summed over slots; items with no stack are absent, which lets read()
     * compare whole maps.
     */
    private final Map<class_1792, Long> counts = new HashMap<>();
    /**
     * Number of non-empty slots in the last read, not the number of items.
     */
    private int usedSlots;
    /**
     * Milliseconds of the last read, or the value loaded from JSON.
     */
    private long updatedAt;
    /** Geöffnete Ansicht des Behälters; solange sie offen ist, wird nachgezählt. */
    private class_1703 liveHandler;
    /** Nutzer-Schalter: gespeichert, aber ein- oder ausgeschaltet. */
    public boolean enabled = true;

    private ChestSelection(class_2338 pos, class_5321<class_1937> dimension, String title, int slots)
    {
        this.pos = pos;
        this.dimension = dimension;
        this.title = title;
        this.slots = slots;
    }

    /** Nur bestimmte Container-Ansichten gelten als Vorratsbehälter. */
    public static boolean isContainer(class_1703 handler)
    {
        return handler instanceof class_1707 || handler instanceof class_1733 || handler instanceof class_1716 || handler instanceof class_1722;
    }

    /** Nimmt den Inhalt des geöffneten Behälters auf; Slots des Spielerinventars zählen nicht mit. */
    public static ChestSelection capture(class_310 mc, class_465<?> screen, class_2338 pos)
    {
        class_1703 handler = screen.method_17577();
        int n = 0;
        // Skips the same class_1661 slots that read() ignores, so slots counts only the
        // container's own slots.
        for (class_1735 slot : handler.field_7761)
        {
            if (!(slot.field_7871 instanceof class_1661))
            {
                n++;
            }
        }
        // A null dimension makes sameWorld() false.
        class_5321<class_1937> dim = mc.field_1687 == null ? null : mc.field_1687.method_27983();
        ChestSelection sel = new ChestSelection(pos, dim, screen.method_25440().getString(), n);
        // Linked before reading, so live() is already true when capture() returns.
        sel.liveHandler = handler;
        sel.read(handler);
        return sel;
    }

    /** Liest bei offener Ansicht den aktuellen Inhalt nach — true, wenn sich der Zählstand geändert hat. */
    public boolean refresh(class_310 mc)
    {
        // Once the player's open handler is a different one, the link is dropped for good; only
        // reattach() restores it.
        if (liveHandler == null || mc.field_1724 == null || mc.field_1724.field_7512 != liveHandler)
        {
            liveHandler = null;
            return false;
        }
        return read(liveHandler);
    }

    /** Verbindet eine neu geöffnete Ansicht mit dieser Auswahl und liest sie ein. */
    public void reattach(class_1703 handler)
    {
        liveHandler = handler;
        // The change flag from read() is not needed here.
        read(handler);
    }

    private boolean read(class_1703 handler)
    {
        // Builds a fresh map and compares it, so unchanged contents return false while usedSlots
        // and updatedAt still update.
        Map<class_1792, Long> now = new HashMap<>();
        int used = 0;
        for (class_1735 slot : handler.field_7761)
        {
            if (slot.field_7871 instanceof class_1661)
            {
                continue; // Spielerinventar, nicht der Behälter
            }
            class_1799 stack = slot.method_7677();
            if (stack.method_7960())
            {
                continue;
            }
            used++;
            // Stacks of the same item add up; slots with 64 and 10 of one item give 74.
            now.merge(stack.method_7909(), (long) stack.method_7947(), Long::sum);
        }
        this.updatedAt = System.currentTimeMillis(); // auch ohne Änderung
        this.usedSlots = used;
        if (now.equals(this.counts))
        {
            return false;
        }
        this.counts.clear();
        this.counts.putAll(now);
        return true;
    }

    public boolean live()
    {
        return this.liveHandler != null;
    }

    public long count(class_1792 item)
    {
        Long v = this.counts.get(item);
        return v == null ? 0L : v;
    }

    public Map<class_1792, Long> counts()
    {
        return this.counts;
    }

    public int usedSlots()
    {
        return this.usedSlots;
    }

    public long updatedAt()
    {
        return this.updatedAt;
    }

    /** Zuordnung per Position, oder ohne Position per geöffneter Ansicht. */
    public boolean is(class_2338 p, class_1703 h)
    {
        // Position decides whenever both positions are known; the handler is compared by identity
        // only when either position is null.
        if (this.pos != null && p != null)
        {
            return this.pos.equals(p);
        }
        return h != null && this.liveHandler == h;
    }

    /** Titel plus Koordinaten, falls bekannt. */
    public String label()
    {
        // For example a title followed by " (1, 64, -3)"; without a position it is the title
        // alone.
        return this.title + (this.pos == null ? "" : " (" + this.pos.method_10263() + ", " + this.pos.method_10264() + ", " + this.pos.method_10260() + ")");
    }

    public JsonObject toJson()
    {
        JsonObject json = new JsonObject();
        // Requires a non-null pos, since it is read here directly.
        json.addProperty("x", this.pos.method_10263());
        json.addProperty("y", this.pos.method_10264());
        json.addProperty("z", this.pos.method_10260());
        json.addProperty("dim", this.dimension == null ? "" : this.dimension.method_29177().toString());
        json.addProperty("title", this.title);
        json.addProperty("slots", this.slots);
        json.addProperty("enabled", this.enabled);
        json.addProperty("at", this.updatedAt);
        JsonObject items = new JsonObject();
        for (Map.Entry<class_1792, Long> e : this.counts.entrySet())
        {
            // Items are stored under their registry id string so they can be looked up again by
            // fromJson().
            items.addProperty(class_7923.field_41178.method_10221(e.getKey()).toString(), e.getValue());
        }
        json.add("items", items);
        return json;
    }

    /** {@code null} bei beschädigtem Eintrag; unbekannte Items werden übersprungen. */
    public static ChestSelection fromJson(JsonObject json)
    {
        try
        {
            // A missing key makes json.get return null and the call throw; the catch below turns
            // that into null.
            class_2338 p = new class_2338(json.get("x").getAsInt(), json.get("y").getAsInt(), json.get("z").getAsInt());
            class_2960 dim = class_2960.method_12829(json.get("dim").getAsString());
            if (dim == null)
            {
                return null;
            }
            ChestSelection sel = new ChestSelection(p, class_5321.method_29179(class_7924.field_41223, dim),
                json.get("title").getAsString(), json.get("slots").getAsInt());
            // Entries without these keys load as enabled with an updatedAt of 0.
            sel.enabled = !json.has("enabled") || json.get("enabled").getAsBoolean();
            sel.updatedAt = json.has("at") ? json.get("at").getAsLong() : 0L;
            JsonElement items = json.get("items");
            if (items != null && items.isJsonObject())
            {
                for (Map.Entry<String, JsonElement> e : items.getAsJsonObject().entrySet())
                {
                    class_2960 id = class_2960.method_12829(e.getKey());
                    // Ids that fail to parse or are not in the registry are skipped instead of
                    // being looked up.
                    if (id != null && class_7923.field_41178.method_10250(id))
                    {
                        // Loaded counts come with no handler, so live() stays false until
                        // reattach().
                        sel.counts.put(class_7923.field_41178.method_63535(id), e.getValue().getAsLong());
                    }
                }
            }
            return sel;
        }
        catch (RuntimeException e)
        {
            // Any runtime failure discards the whole entry rather than returning a partial
            // selection.
            return null;
        }
    }

    public boolean sameWorld(class_310 mc)
    {
        // Compares only the dimension, not whether the container is loaded or nearby.
        return mc.field_1687 != null && mc.field_1687.method_27983().equals(this.dimension);
    }
}
