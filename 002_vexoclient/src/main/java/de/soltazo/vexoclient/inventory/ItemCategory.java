/*
 * Assigns an item stack to one of seven fixed sort categories by running a first-match-wins chain
 * of checks on tags, exact items and components. Each enum constant carries a display label.
 * Because of this order, a stack that passes an earlier group's checks is never tested against a
 * later group.
 */
package de.soltazo.vexoclient.inventory;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3489;
import net.minecraft.class_9334;

/**
 * Feste, kategoriebewusste Obergruppen für die Inventarsortierung. Die Zuordnung
 * erfolgt seiteneffektfrei über Item-Tags/-Komponenten.
 */
public enum ItemCategory {

    TOOLS("Werkzeuge"),
    WEAPONS("Waffen"),
    ARMOR("R\u00fcstung & Ausr\u00fcstung"),
    BLOCKS("Bl\u00f6cke"),
    FOOD("Essen & Tr\u00e4nke"),
    MATERIALS("Materialien & Ressourcen"),
    OTHER("Sonstiges");

    /**
     * Text shown for the category; the umlauts are written as Unicode escapes.
     */
    public final String label;

    ItemCategory(String label) { this.label = label; }

    public static ItemCategory of(class_1799 s) {
        // Null or empty stacks go straight to OTHER, before any tag or component lookup.
        if (s == null || s.method_7960()) return OTHER;
        // The component check excludes stacks with the tag that the tool checks below test first,
        // so those stacks fall through to TOOLS instead of counting as weapons.
        if (s.method_31573(class_3489.field_42611) || s.method_31573(class_3489.field_63257)
            || s.method_31573(class_3489.field_18317) || s.method_31574(class_1802.field_8102)
            || s.method_31574(class_1802.field_8399) || s.method_31574(class_1802.field_8547)
            || s.method_31574(class_1802.field_49814)
            || (s.method_57826(class_9334.field_55878) && !s.method_31573(class_3489.field_42612))) {
            return WEAPONS;
        }
        if (s.method_31573(class_3489.field_42614) || s.method_31573(class_3489.field_42612)
            || s.method_31573(class_3489.field_42615) || s.method_31573(class_3489.field_42613)
            || s.method_57826(class_9334.field_50077) || s.method_31574(class_1802.field_8868)
            || s.method_31574(class_1802.field_8884) || s.method_31574(class_1802.field_8378)
            || s.method_31574(class_1802.field_42716) || s.method_31574(class_1802.field_8251)
            || s.method_31574(class_1802.field_8557) || s.method_31574(class_1802.field_27070)
            || s.method_31574(class_1802.field_8550) || s.method_31574(class_1802.field_8705)
            || s.method_31574(class_1802.field_8187) || s.method_31574(class_1802.field_8719)
            || s.method_31574(class_1802.field_8448)) {
            return TOOLS;
        }
        // The first component counts only for non-block items (not class_1747), so a block item
        // with it goes on to the later checks.
        if ((s.method_57826(class_9334.field_54196) && !(s.method_7909() instanceof class_1747))
            || s.method_57826(class_9334.field_56396) || s.method_57826(class_9334.field_54274)
            || s.method_31574(class_1802.field_8833)) {
            return ARMOR;
        }
        if (s.method_57826(class_9334.field_50075) || s.method_57826(class_9334.field_49651)
            || s.method_31574(class_1802.field_8103) || s.method_31574(class_1802.field_20417)) {
            return FOOD;
        }
        // Reached only after the weapon, tool, armor and food checks all failed, so a block item
        // matching any of those is filed there instead.
        if (s.method_7909() instanceof class_1747) return BLOCKS;
        // Whatever is left is split by method_7946 alone: MATERIALS if it returns true, otherwise
        // OTHER.
        if (s.method_7946()) return MATERIALS;
        return OTHER;
    }
}
