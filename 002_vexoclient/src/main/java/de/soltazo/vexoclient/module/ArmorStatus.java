package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Durability display of the worn armor pieces and the items in both hands.
 * Shows how much durability each piece has left, either as a percentage,
 * as the raw value (aktuell / max) or both. Optionally shows the item icon,
 * colors the text from green to red depending on durability, and individual
 * slots can be hidden. Each line is a separate {@link ArmorPiece} so that it
 * keeps its own position in the HUD editor.
 */
public final class ArmorStatus extends FeatureModule {

    /** Line display mode, see {@link ArmorPiece} for evaluation. */
    int mode = 0;
    boolean icons = true;
    boolean colorByDurability = true;
    boolean bg = false;
    float size = 1.0f;
    boolean showHead = true;
    boolean showChest = true;
    boolean showLegs = true;
    boolean showFeet = true;
    boolean showOffhand = true;
    boolean showMainhand = true;

    private final List<ArmorPiece> pieces;

    ArmorStatus() {
        super("armorstatus", "Ruestungsanzeige");
        // The choice index is stored in mode; ArmorPiece.text reads 0 as percent, 1 as current /
        // max and 2 as both, so this label order must stay in step.
        addSetting(Setting.choice("mode", "Anzeige",
                new String[]{"Prozent", "Haltbarkeit (aktuell / max)", "Haltbarkeit + Prozent"},
                () -> mode, v -> mode = v));
        addSetting(Setting.toggle("icons", "Item-Symbole zeigen", () -> icons, v -> icons = v));
        addSetting(Setting.toggle("color", "Farbe nach Haltbarkeit (gruen bis rot)", () -> colorByDurability, v -> colorByDurability = v));
        addSetting(Setting.toggle("bg", "Hintergrund", () -> bg, v -> bg = v));
        addSetting(Setting.slider("size", "Groesse", 0.5f, 3.0f, 0.1f, "x", () -> size, v -> size = v));
        addSetting(Setting.toggle("head", "Helm anzeigen", () -> showHead, v -> showHead = v));
        addSetting(Setting.toggle("chest", "Brustplatte anzeigen", () -> showChest, v -> showChest = v));
        addSetting(Setting.toggle("legs", "Hose anzeigen", () -> showLegs, v -> showLegs = v));
        addSetting(Setting.toggle("feet", "Stiefel anzeigen", () -> showFeet, v -> showFeet = v));
        addSetting(Setting.toggle("offhand", "Offhand anzeigen", () -> showOffhand, v -> showOffhand = v));
        addSetting(Setting.toggle("mainhand", "Haupthand anzeigen (Item in der Hand)", () -> showMainhand,
                v -> showMainhand = v));
        // Each piece has its own id and starting position, 20 px apart from y = 100.
        pieces = List.of(
                new ArmorPiece(this, "armor_head", "Helm", class_1304.field_6169, 6, 100),
                new ArmorPiece(this, "armor_chest", "Brustplatte", class_1304.field_6174, 6, 120),
                new ArmorPiece(this, "armor_legs", "Hose", class_1304.field_6172, 6, 140),
                new ArmorPiece(this, "armor_feet", "Stiefel", class_1304.field_6166, 6, 160),
                new ArmorPiece(this, "armor_offhand", "Offhand", class_1304.field_6171, 6, 180),
                new ArmorPiece(this, "armor_mainhand", "Haupthand", class_1304.field_6173, 6, 200));
    }

    List<ArmorPiece> pieces() {
        return pieces;
    }

    /**
     * The default branch covers field_6171 and any slot not listed, so showOffhand controls all of
     * them.
     */
    boolean shows(class_1304 slot) {
        return switch (slot) {
            case field_6169 -> showHead;
            case field_6174 -> showChest;
            case field_6172 -> showLegs;
            case field_6166 -> showFeet;
            case field_6173 -> showMainhand;
            default -> showOffhand;
        };
    }

    @Override
    public void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        for (ArmorPiece piece : pieces) {
            // Pieces follow the parent's enabled flag every tick and are all disabled without a
            // player, so a piece's own enabled value is overwritten each tick.
            piece.enabled = enabled && player != null && shows(piece.slot());
            // Size and background are copied every tick, so setting changes reach the pieces on
            // the next tick.
            piece.scale = size;
            piece.background = bg;
        }
    }
}
