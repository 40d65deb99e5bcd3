package de.soltazo.vexoclient.cosmetics;

import java.util.Collection;
import java.util.List;

/**
 * VexoSets: thematische Gruppen aus Item-Kosmetiken, jeweils mit Bonus-Aura.
 * Traegt man ALLE Teile eines Sets, gibt es die Bonus-Aura dazu.
 *
 * <p>set.bonusAura: Kosmetik-ID einer Aura, die zusaetzlich gerendert wird.</p>
 */
public final class CosmeticSets {
    /**
     * bonusAura is a cosmetic ID. Several sets may share one, e.g. Samurai and Ninja both give
     * aura_souls.
     */
    public record Set(String name, List<String> items, String bonusAura) {}

    /**
     * Order matters: complete() returns the first match. A look that completes two sets, such as
     * Cyberpunk and Gamer sharing visor_holo, gets the earlier set's aura.
     */
    public static final List<Set> SETS = List.of(
        new Set("Drachenreiter", List.of("wings_dragon", "horns", "pet_dragon"), "aura_flame"),
        new Set("Himmelswächter", List.of("wings_angel", "halo", "pet_crystal"), "aura_glitter"),
        new Set("Cyberpunk", List.of("wings_mecha", "visor_holo", "sneakers_glow"), "aura_sparks"),
        new Set("Kirschblüte", List.of("wings_sakura", "flower_crown", "pet_axolotl"), "aura_cherry"),
        new Set("Samurai", List.of("kabuto", "wings_crow"), "aura_souls"),
        new Set("Galaxie", List.of("wings_galaxy", "crown_crystal", "cape_galaxy"), "aura_ender"),
        new Set("Phönix", List.of("wings_phoenix", "crown", "pet_phoenix"), "aura_helix_fire"),
        new Set("Gamer", List.of("headset_rgb", "visor_holo", "boots_rocket", "wings_steel"), "aura_vexo"),
        new Set("Ninja", List.of("ninja_band", "mask_ninja", "wings_crow"), "aura_souls"),
        new Set("Pop-King", List.of("glitter_fedora", "moon_loafers", "thriller_pants"), "aura_spotlight"));

    private CosmeticSets() {}

    /** Das erste {@link Set}, das hier vollstaendig ausgeruestet ist - sonst null. */
    public static Set complete(CosmeticsManager.Look look) {
        if (look == null || look.equipped().isEmpty()) return null;
        Collection<String> eq = look.equipped().values();
        // Only the equipped IDs count, not their slots. An ID in any slot satisfies the set.
        for (Set s : SETS) if (eq.containsAll(s.items())) return s;
        return null;
    }

    /** Bonus-Aura-ID aus einem vollstaendigen Set, sonst null. */
    public static String bonusAura(CosmeticsManager.Look look) {
        Set s = complete(look);
        return s == null ? null : s.bonusAura();
    }
}
