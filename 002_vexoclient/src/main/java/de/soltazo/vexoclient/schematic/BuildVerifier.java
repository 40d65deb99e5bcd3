package de.soltazo.vexoclient.schematic;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

/**
 * Verifikation des Schematic gegen die Welt: durchläuft die soliden Blöcke round-robin mit einem Budget je Tick,
 * prüft nur geladene Positionen und merkt sich den Status je Block. Führt die Zählungen je Status und je Paletten-Eintrag.
 */
public final class BuildVerifier
{
    public static final byte UNKNOWN = 0;
    public static final byte MISSING = 1;
    public static final byte WRONG_BLOCK = 2;
    public static final byte WRONG_STATE = 3;
    public static final byte CORRECT = 4;

    private final Placement placement;
    /**
     * Indexed by position k in schematic.solid, not by schematic index.
     */
    private final byte[] status;
    /**
     * Indexed by status value 0..4. The sum always equals status.length.
     */
    private final int[] counts = new int[5];
    /** Offene Blöcke (UNKNOWN/MISSING/WRONG_BLOCK) je Paletten-Eintrag. */
    private final int[] remainingByPalette;
    /** Gesamtzahl je Paletten-Eintrag im Bauplan. */
    private final int[] totalByPalette;
    private int cursor;
    private int version;
    /** Revision der Platzierung, für die der Bestand gerechnet wurde; eine Änderung setzt ihn zurück. */
    private int placementRevision;
    /** Gleicher Block mit anderen Eigenschaften zählt als korrekt. */
    private boolean ignoreProperties;
    /** Seit dem letzten {@link #reset()} wurde schon ein kompletter Prüfdurchlauf beendet. */
    private boolean fullPassDone;
    private final class_2338.class_2339 pos = new class_2338.class_2339();

    public BuildVerifier(Placement placement)
    {
        this.placement = placement;
        Schematic schematic = placement.schematic;
        this.status = new byte[schematic.solid.length];
        this.remainingByPalette = new int[schematic.palette.length];
        this.totalByPalette = new int[schematic.palette.length];
        for (int idx : schematic.solid)
        {
            // data maps a schematic index to its palette id.
            this.totalByPalette[schematic.data[idx]]++;
        }
        reset();
    }

    /** Alle Indizes als undeterminiert markieren und die Prüfung neu beginnen. */
    public void reset()
    {
        Arrays.fill(this.status, UNKNOWN);
        Arrays.fill(this.counts, 0);
        // Everything starts UNKNOWN. Since UNKNOWN needs material, remaining starts equal to
        // total.
        this.counts[UNKNOWN] = this.status.length;
        System.arraycopy(this.totalByPalette, 0, this.remainingByPalette, 0, this.totalByPalette.length);
        this.cursor = 0;
        this.fullPassDone = false;
        // Stored so tick() notices when the placement changes later.
        this.placementRevision = this.placement.revision();
        this.version++;
    }

    /** Nur bei einem echten Wechsel alles neu rechnen. */
    public void setIgnoreProperties(boolean v)
    {
        if (v != this.ignoreProperties)
        {
            this.ignoreProperties = v;
            reset();
        }
    }

    /** Bis zu budget Indizes je Tick prüfen; ein voller Umlauf setzt fullPassDone. */
    public void tick(class_638 world, int budget)
    {
        // After a placement change the stored statuses describe old positions, so everything is
        // reset.
        if (this.placement.revision() != this.placementRevision)
        {
            reset();
        }
        int total = this.status.length;
        if (total == 0 || world == null)
        {
            return;
        }
        // Capped at total so one tick never checks the same block twice.
        int steps = Math.min(budget, total);
        int[] solid = this.placement.schematic.solid;
        for (int i = 0; i < steps; i++)
        {
            int index = this.cursor++;
            update(index, check(world, solid[index]));
            if (this.cursor >= total)
            {
                this.cursor = 0;
                this.fullPassDone = true;
            }
        }
    }

    /** Eine geänderte Position direkt prüfen (nur wenn sie zu einem soliden Block gehört). */
    public void recheck(class_638 world, class_2338 changed)
    {
        int idx = this.placement.indexAt(changed.method_10263(), changed.method_10264(), changed.method_10260());
        if (idx < 0)
        {
            return;
        }
        // binarySearch needs solid sorted ascending. k is the position in solid, matching how
        // status is indexed.
        int k = Arrays.binarySearch(this.placement.schematic.solid, idx);
        if (k >= 0)
        {
            update(k, check(world, idx));
        }
    }

    private byte check(class_638 world, int idx)
    {
        class_2680 target = this.placement.target(idx);
        if (target == null)
        {
            return CORRECT;
        }
        this.placement.world(idx, this.pos);
        // Unloaded positions stay UNKNOWN instead of being judged, so they still count as needing
        // material.
        if (!world.method_24794(this.pos) || !world.method_8477(this.pos))
        {
            return UNKNOWN; // nicht geladen
        }
        class_2680 actual = world.method_8320(this.pos);
        if (actual == target)
        {
            return CORRECT;
        }
        if (actual.method_26204() == target.method_26204())
        {
            return this.ignoreProperties ? CORRECT : WRONG_STATE;
        }
        return actual.method_26215() || actual.method_45474() ? MISSING : WRONG_BLOCK;
    }

    /** Status, für die noch Material gebraucht wird; undeterminiert zählt mit. */
    private static boolean needsMaterial(byte st)
    {
        // WRONG_STATE is left out because the right block is already there.
        return st == UNKNOWN || st == MISSING || st == WRONG_BLOCK;
    }

    private void update(int k, byte now)
    {
        byte old = this.status[k];
        if (old == now)
        {
            return;
        }
        this.status[k] = now;
        this.counts[old]--;
        this.counts[now]++;
        boolean was = needsMaterial(old);
        boolean is = needsMaterial(now);
        // Palette counts change only when crossing the material boundary. MISSING to WRONG_BLOCK
        // leaves them as they are.
        if (was != is)
        {
            int paletteId = this.placement.schematic.data[this.placement.schematic.solid[k]];
            this.remainingByPalette[paletteId] += is ? 1 : -1;
        }
        // Only real changes bump version, so callers can compare it to tell whether cached results
        // are stale.
        this.version++;
    }

    public byte status(int k)
    {
        return this.status[k];
    }

    public int count(byte st)
    {
        return this.counts[st];
    }

    public int total()
    {
        return this.status.length;
    }

    public float progress()
    {
        // An empty schematic counts as complete.
        return this.status.length == 0 ? 1 : (float) this.counts[CORRECT] / this.status.length;
    }

    /** Offene Blöcke für einen Paletten-Eintrag. */
    public int remaining(int paletteId)
    {
        return this.remainingByPalette[paletteId];
    }

    /** Gesamtzahl eines Paletten-Eintrags im Bauplan. */
    public int totalOf(int paletteId)
    {
        return this.totalByPalette[paletteId];
    }

    public boolean fullPassDone()
    {
        return this.fullPassDone;
    }

    /** Ändert sich bei jedem Statuswechsel und Reset. */
    public int version()
    {
        return this.version;
    }

    public Placement placement()
    {
        return this.placement;
    }

}
