/*
 * Holds the fixed list of cosmetic items, built once in the static initializer and looked up by id
 * or filtered by slot. Each add call wraps its arguments in an Item and stores it in ITEMS under
 * its id, so the order of the calls below is the order in which bySlot returns items. SLOTS and
 * SLOT_LABELS are read as a pair by index: slotLabel turns a slot key into its display text. Items
 * carry their slot and access level as plain strings. Nothing here checks that a slot used in add
 * appears in SLOTS.
 */
package de.soltazo.vexoclient.cosmetics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Der Katalog aller Kosmetik-Items. */
public final class Catalog {
    /**
     * Slot keys used as the slot field of items, in display order; index i here pairs with index i
     * of SLOT_LABELS, so both arrays must keep the same length and order or slotLabel returns the
     * wrong text or throws on a shorter label array.
     */
    public static final String[] SLOTS    = {"head","face","back","aura","feet","legs","pet","wings","body"};
    /**
     * Display text for each key in SLOTS, matched only by position; for example index 7 pairs
     * "wings" with "Flügel".
     */
    public static final String[] SLOT_LABELS = {"Hüte & Caps","Masken & Brillen","Umhänge","Auren","Schuhe","Hosen","Pets","Flügel","Oberkörper"};

    /**
     * Immutable entry of the catalog; id is the lookup key in ITEMS, slot is one of the SLOTS
     * keys, access is one of "free", "code", "plus" or "beta" in the data below, and color is a
     * packed int whose top byte is 0xFF in every entry.
     */
    public record Item(String id, String name, String slot, String access, int color) {
        /**
         * Compares with the literal on the left, so a null access yields false instead of
         * throwing.
         */
        public boolean free()  { return "free".equals(access); }
        /**
         * There is no predicate for "code"; an item with that access returns false from all three
         * methods, so callers tell it apart only by reading access directly.
         */
        public boolean plusOnly() { return "plus".equals(access); }
        public boolean beta()  { return "beta".equals(access); }
    }

    /**
     * Insertion-ordered so iteration follows the add calls; putting an id a second time would
     * replace the value but keep its first position. The map is public and mutable, and every
     * lookup in this class reads it.
     */
    public static final Map<String, Item> ITEMS = new LinkedHashMap<>();

    static {
        // ===== Kopfkleidung =====
        add("beanie","Mütze","head","free",0xFF6A4BD8);
        // Within a slot, items keep the order of these calls, so this head block is listed first
        // and the later "mehr" head blocks follow after it.
        add("cap_vexo","Vexo Cap","head","free",0xFF7C5CFF);
        // "code" is stored as-is; none of the Item predicates match it.
        add("cap_back","Snapback","head","code",0xFFD33A3A);
        add("tophat","Zylinder","head","code",0xFF2A2A34);
        add("cowboy","Cowboyhut","head","code",0xFF9C6634);
        add("witch","Hexenhut","head","code",0xFF6B3FA0);
        add("santa","Weihnachtsmütze","head","code",0xFFD32F2F);
        // Items with access "plus" report true from plusOnly().
        add("crown","Krone","head","plus",0xFFFFC83D);
        add("halo","Heiligenschein","head","plus",0xFFFFE38A);
        add("bucket","Fischerhut","head","free",0xFFC9B37E);
        add("cap_black","Black Cap","head","code",0xFF2A2A30);
        add("headphones","Kopfhörer","head","code",0xFF7C5CFF);
        add("bunny","Hasenohren","head","code",0xFFF2F2F2);
        add("cat_ears","Katzenohren","head","code",0xFFFF8FB8);
        add("horns","Teufelshörner","head","code",0xFFC62828);
        add("viking","Wikingerhelm","head","plus",0xFF9AA0A8);
        add("fedora","Fedora","head","code",0xFF1C1C22);
        add("fedora_white","Weißer Fedora","head","code",0xFFF6F6F1);
        add("cap_white","White Cap","head","free",0xFFF2F2F2);
        add("cap_blue","Blue Cap","head","code",0xFF2F6FE0);
        add("cap_green","Green Cap","head","code",0xFF2EAE5A);
        add("cap_pink","Pink Cap","head","code",0xFFFF7EB6);
        add("cap_camo","Camo Cap","head","code",0xFF4E5A32);
        add("cap_trucker","Trucker Cap","head","code",0xFFF2F2F2);
        add("cap_neon","Neon Cap","head","plus",0xFF7CFF4D);
        add("cap_gold","Gold Cap","head","plus",0xFFFFC83D);
        add("cap_backwards","Cap rückwärts","head","code",0xFF1B1B22);
        add("cap_flat","Schiebermütze","head","code",0xFF6B5B45);
        add("beret","Baskenmütze","head","code",0xFF8E1B2B);
        add("partyhat","Partyhut","head","code",0xFFFF4D9A);
        add("chefhat","Kochmütze","head","code",0xFFFAFAFA);
        add("pirate","Piratenhut","head","plus",0xFF15151A);

        // ===== Gesicht =====
        add("sunglasses","Sonnenbrille","face","free",0xFF30303A);
        // The face section; its entries share the slot key "face" with the close-up block and the
        // later masks and glasses block.
        add("nerd","Nerdbrille","face","code",0xFF5A5A66);
        add("glasses3d","3D-Brille","face","code",0xFFE53935);
        add("monocle","Monokel","face","code",0xFFFFC83D);
        add("visor","Cyber-Visor","face","plus",0xFF00E5FF);
        add("mask_party","Partymaske","face","free",0xFF7C5CFF);
        add("mask_ninja","Ninja-Maske","face","code",0xFF3A3A44);
        add("mask_fox","Fuchsmaske","face","code",0xFFFF8A2A);
        add("mask_gas","Gasmaske","face","code",0xFF555B4C);
        add("mask_hockey","Hockeymaske","face","code",0xFFEDEDE5);
        add("mask_oni","Dämonenmaske","face","plus",0xFFB71C1C);

        // ===== Close-up-Gesicht =====
        add("aviator","Pilotenbrille","face","code",0xFFD4AF37);
        // Still uses slot "face", so bySlot("face") returns these right after mask_oni with no
        // separate group.
        add("heart_glasses","Herzbrille","face","code",0xFFFF4D8D);
        add("mustache","Schnurrbart","face","code",0xFF2A1A10);
        add("eyepatch","Augenklappe","face","code",0xFF15151A);
        add("shades_neon","Neon-Brille","face","plus",0xFF39F5FF);

        // ===== Umhänge =====
        add("cape_vexo","Vexo-Umhang","back","free",0xFF7C5CFF);
        // Cape entries use slot "back", whose label in SLOT_LABELS is "Umhänge".
        add("cape_night","Nacht-Umhang","back","code",0xFF1A2350);
        add("cape_flame","Flammen-Umhang","back","code",0xFFFF6A1A);
        add("cape_ocean","Ozean-Umhang","back","code",0xFF1E88E5);
        add("cape_forest","Wald-Umhang","back","code",0xFF2E7D32);
        add("cape_galaxy","Galaxie-Umhang","back","plus",0xFF8E44FF);
        add("cape_gold","Gold-Umhang","back","plus",0xFFFFC83D);
        add("cape_sequin","Pailletten-Umhang","back","plus",0xFFD8DCE6);
        add("cape_royal","Königs-Umhang","back","plus",0xFFB3202F);
        add("cape_sunset","Sonnenuntergang-Umhang","back","code",0xFFFF7A3D);
        add("cape_rainbow","Regenbogen-Umhang","back","plus",0xFFFF4D9A);
        // The only item with access "beta" in this list, so it alone reports true from beta().
        add("cape_og","OG-Umhang","back","beta",0xFF7C5CFF);

        // ===== Auren =====
        add("aura_hearts","Herz-Aura","aura","free",0xFFFF4D6D);
        // Aura entries use slot "aura"; a second aura block further down is appended after them.
        add("aura_flame","Flammen-Aura","aura","code",0xFFFF8A00);
        add("aura_snow","Schnee-Aura","aura","code",0xFFBFE9FF);
        add("aura_notes","Noten-Aura","aura","code",0xFF4CD964);
        add("aura_magic","Zauber-Aura","aura","code",0xFFB45CFF);
        add("aura_vexo","Vexo-Aura","aura","plus",0xFF7C5CFF);
        add("aura_cherry","Kirschblüten-Aura","aura","code",0xFFFFB7D5);
        add("aura_souls","Seelen-Aura","aura","code",0xFF4DE1FF);
        add("aura_sparks","Funken-Aura","aura","code",0xFFFFF176);
        add("aura_glitter","Glitzer-Aura","aura","code",0xFFF4F7FF);
        add("aura_spotlight","Bühnenlicht-Aura","aura","plus",0xFFFFE9A8);
        add("aura_rainbow","Regenbogen-Spur","aura","code",0xFFFF7AD9);
        add("aura_runes","Runen-Aura","aura","code",0xFFB8C7FF);
        add("aura_ender","Ender-Aura","aura","plus",0xFFC77DFF);
        add("aura_fireflies","Sommernacht-Aura","aura","code",0xFFE8FF7A);

        // ===== Schuhe =====
        add("sneakers","Sneaker","feet","free",0xFF7C5CFF);
        // Shoe entries use slot "feet"; rollerskates and the later sneakers and boots follow in
        // call order.
        add("slippers","Hausschuhe","feet","code",0xFFFF9EC7);
        add("boots_gold","Goldstiefel","feet","plus",0xFFFFC83D);
        add("loafers","Loafer & Glitzersocken","feet","code",0xFF111114);
        add("hightops","Hightops","feet","code",0xFFD32F2F);
        add("boots_cowboy","Cowboystiefel","feet","code",0xFF7A4A22);

        // ===== Hosen =====
        add("jeans","Jeans","legs","free",0xFF3B5BA5);
        // Leg entries use slot "legs"; the later jeans_black block is listed after lederhose.
        add("cargo","Cargohose","legs","code",0xFF7D7A4E);
        add("shorts","Shorts","legs","code",0xFFE04848);
        add("tracksuit","Jogginghose","legs","code",0xFF2E2E36);
        add("slacks","Hochwasserhose","legs","code",0xFF16161B);
        add("showpants","Showhose","legs","plus",0xFF14141A);
        add("lederhose","Lederhose","legs","code",0xFF7B5233);

        // ===== Pets =====
        add("pet_drone","Vexo-Drohne","pet","free",0xFF6A4BD8);
        // Pet entries use slot "pet"; two later pet blocks are appended in call order.
        add("pet_ghost","Mini-Geist","pet","code",0xFFF4F6FF);
        add("pet_firefly","Glühwürmchen","pet","code",0xFFFFE66B);
        add("pet_pumpkin","Kürbis-Laterne","pet","code",0xFFE8820E);
        add("pet_star","Sternchen","pet","plus",0xFFFFD54A);
        add("pet_slime","Mini-Slime","pet","code",0xFF5BD65B);
        add("pet_cat","Kätzchen","pet","plus",0xFFE8A24A);

        // ===== Kopf (mehr) =====
        add("headband","Stirnband","head","free",0xFF7C5CFF);
        // Added after the pets, but filtering by slot still groups it with the head items:
        // bySlot("head") yields beanie through pirate, then headband through astronaut, then the
        // cap_red block.
        add("flower_crown","Blumenkranz","head","code",0xFFFF7EB6);
        add("antlers","Geweih","head","code",0xFF8A5A33);
        add("propeller_cap","Propellermütze","head","code",0xFFFFC83D);
        add("graduate","Doktorhut","head","code",0xFF1B1B22);
        add("astronaut","Astronautenhelm","head","plus",0xFFF2F2F2);

        // ===== Gesicht (mehr) =====
        add("star_glasses","Sternbrille","face","code",0xFFFFC83D);
        // Same name "Bandana" is used again for bandana_black, but in slot "head", so the two
        // never show up in the same bySlot result.
        add("bandana","Bandana","face","code",0xFFD33A3A);
        add("clown_nose","Clownsnase","face","free",0xFFFF2A2A);

        // ===== Schuhe (mehr) =====
        add("rollerskates","Rollschuhe","feet","plus",0xFFFF4D9A);

        // ===== Pets (mehr) =====
        add("pet_duck","Entchen","pet","code",0xFFFFE066);
        // Last entry of the second pet block; pet_robot and the rest follow later in the same
        // slot.
        add("pet_bee","Bienchen","pet","code",0xFFFFC83D);

        // ===== Kopfbedeckung (mehr) =====
        add("cap_red","Rote Cap","head","free",0xFFD32F2F);
        // The color is set per item and is not derived from the name.
        add("cap_purple_glow","Neon-Lila Cap","head","plus",0xFF1B1B22);
        add("beanie_red","Rote Bommelmütze","head","free",0xFFD32F2F);
        add("beanie_striped","Ringelmütze","head","code",0xFF2F6FE0);
        // Shares the name "Kochmütze" with chefhat; ids differ, so both entries stay in ITEMS and
        // only the id tells them apart.
        add("chef_hat","Kochmütze","head","code",0xFFF6F6F1);
        // Same name as pirate but with access "code" instead of "plus", so the two entries differ
        // in what plusOnly() reports.
        add("pirate_hat","Piratenhut","head","code",0xFF1B1B22);
        add("sombrero","Sombrero","head","code",0xFFE0B04A);
        add("wizard_hat","Zauberhut","head","plus",0xFF3B2A8C);
        add("knight_helm","Ritterhelm","head","plus",0xFF9AA0A8);
        add("frog_hat","Froschhut","head","code",0xFF5BD65B);
        add("mushroom_hat","Pilzhut","head","code",0xFFE53935);
        add("unicorn_horn","Einhorn-Horn","head","plus",0xFFFFB7F0);
        add("crown_silver","Silberkrone","head","code",0xFFD8DCE6);
        add("earmuffs","Ohrenschützer","head","free",0xFFFF7EB6);
        add("crown_crystal","Kristallkrone","head","plus",0xFF5EF2FF);
        add("halo_neon","Neon-Heiligenschein","head","free",0xFFFF4DD8);
        add("fox_ears","Fuchsohren","head","free",0xFFE0782A);
        add("kabuto","Samurai-Helm","head","plus",0xFFB81F2E);
        add("headset_rgb","RGB-Headset","head","plus",0xFF5EF2FF);
        add("ninja_band","Ninja-Stirnband","head","code",0xFF1F2A44);
        add("glitter_fedora","Glitzer-Fedora","head","plus",0xFF121216);
        add("bandana_black","Bandana (schwarz)","head","code",0xFF1C1C22);
        add("bandana_vexo","Vexo-Bandana","head","plus",0xFF7C5CFF);
        add("hardhat","Bauhelm","head","code",0xFFFFC21F);
        add("cat_ears_neon","Neon-Katzenohren","head","plus",0xFF7C5CFF);

        // ===== Masken/Brillen (mehr) =====
        add("glasses_round","Runde Brille","face","free",0xFF2A2A30);
        // Same name "Herzbrille" as heart_glasses; again the id is the only unique key.
        add("sunglasses_heart","Herzbrille","face","code",0xFFFF4D9A);
        add("monocle_gold","Gold-Monokel","face","code",0xFFFFC83D);
        add("eyepatch_pirate","Piraten-Augenklappe","face","code",0xFF15151A);
        add("mustache_curly","Zwirbelbart","face","free",0xFF4A2E1A);
        add("mask_surgical","Mundschutz","face","free",0xFF8FD3FF);
        add("goggles_ski","Skibrille","face","code",0xFF2F6FE0);
        add("visor_cyber","Cyber-Visier","face","plus",0xFF39F5FF);
        add("visor_holo","Holo-Visier","face","plus",0xFF5EF2FF);
        add("shades_pixel","Pixel-Brille","face","free",0xFF0C0C10);

        // ===== Schuhe (mehr) =====
        add("sneakers_white","Weiße Sneaker","feet","free",0xFFF2F2F2);
        add("sneakers_neon","Neon-Sneaker","feet","plus",0xFF1B1B22);
        add("boots_rain","Gummistiefel","feet","code",0xFFFFC83D);
        add("boots_snow","Schneestiefel","feet","code",0xFF8A5A33);
        add("flipflops","Flip-Flops","feet","free",0xFF2F6FE0);
        add("sneakers_glow","Leucht-Sneaker","feet","free",0xFF5EF2FF);
        add("boots_rocket","Raketenstiefel","feet","plus",0xFFC9CED8);
        add("shoes_cloud","Wolkenschuhe","feet","code",0xFFF4F6FF);
        add("moon_loafers","Moonwalk-Slipper","feet","code",0xFF0D0D12);

        // ===== Hosen (mehr) =====
        add("jeans_black","Schwarze Jeans","legs","free",0xFF2A2A30);
        add("pants_camo","Camo-Hose","legs","code",0xFF4E5A32);
        add("shorts_beach","Badeshorts","legs","code",0xFF26C6DA);
        add("pants_gold","Goldene Hose","legs","plus",0xFFFFC83D);
        add("thriller_pants","Thriller-Hose (rot)","legs","code",0xFFC41A24);

        // ===== Pets (mehr) =====
        add("pet_robot","Mini-Roboter","pet","code",0xFF9AA0A8);
        add("pet_penguin","Pinguin","pet","code",0xFF15151A);
        add("pet_frog","Frosch","pet","code",0xFF5BD65B);
        add("pet_ufo","Mini-UFO","pet","plus",0xFFB0B8C4);
        add("pet_heart","Herzchen","pet","free",0xFFFF4D6D);
        add("pet_cloud","Wölkchen","pet","code",0xFFF4F6FF);
        add("pet_dragon","Mini-Drache","pet","plus",0xFF7C5CFF);
        add("pet_crystal","Schwebekristall","pet","free",0xFF5EF2FF);
        add("pet_axolotl","Axolotl","pet","free",0xFFFF9CCF);
        add("pet_phoenix","Mini-Phönix","pet","plus",0xFFFF6A1F);
        add("pet_jellyfish","Leucht-Qualle","pet","plus",0xFF9C7CFF);

        // ===== Umhänge (mehr) =====
        add("cape_stripes","Streifen-Umhang","back","free",0xFF7C5CFF);
        // Second cape block, appended after cape_og in bySlot("back").
        add("cape_checker","Karo-Umhang","back","code",0xFF2A2A30);
        add("cape_lava","Lava-Umhang","back","code",0xFFFF5A1A);
        add("cape_ice","Eis-Umhang","back","code",0xFF8FD3FF);
        add("cape_neon","Neon-Umhang","back","plus",0xFF7CFF4D);
        add("cape_camo","Tarn-Umhang","back","code",0xFF4E5A32);
        add("cape_aurora","Polarlicht-Umhang","back","plus",0xFF39F5B0);
        add("cape_cherry","Kirschblüten-Umhang","back","code",0xFFFFB7D5);
        add("cape_midnight","Mitternachts-Umhang","back","code",0xFF101634);
        add("cape_vexo_dark","Vexo Dark","back","free",0xFF1B1B22);
        add("cape_cgang","CG-Umhang (Cgang)","back","code",0xFF2E9AFF);
        add("cape_lightning","Blitz-Umhang","back","code",0xFFFFE066);
        add("cape_matrix","Matrix-Umhang","back","code",0xFF3CFF78);
        add("cape_sakura","Sakura-Umhang","back","code",0xFFFFA0C8);
        add("cape_synthwave","Synthwave-Umhang","back","plus",0xFFFF3CC8);
        add("cape_crystal","Kristall-Umhang","back","plus",0xFFB4E6FF);
        // The "(animiert)" entries are ordinary items; nothing in this class treats them
        // differently from the other capes.
        add("cape_galaxy_anim","Galaxie (animiert)","back","plus",0xFF4A2A9A);
        add("cape_fire_anim","Feuer (animiert)","back","plus",0xFFFF6A10);
        add("cape_matrix_anim","Matrix (animiert)","back","code",0xFF3CFF78);
        add("cape_aurora_anim","Polarlicht (animiert)","back","free",0xFF40FFAA);

        // ===== Auren (mehr) =====
        add("aura_ring_purple","Lila Ring","aura","free",0xFF9C84FF);
        add("aura_helix_ice","Eis-Spirale","aura","code",0xFF8FD3FF);
        add("aura_helix_fire","Feuer-Spirale","aura","code",0xFFFF7A1A);
        add("aura_orbit_gold","Goldene Umlaufbahn","aura","plus",0xFFFFC83D);
        add("aura_rise_green","Grüner Aufwind","aura","code",0xFF5BD65B);
        add("aura_crown_blue","Blauer Kranz","aura","code",0xFF4DB8FF);

        // ===== Flügel =====
        add("wings_angel","Engelsflügel","wings","plus",0xFFF4F4F8);
        // Slot "wings" appears only in this block, so bySlot("wings") returns exactly these
        // entries in this order.
        add("wings_demon","Dämonenflügel","wings","code",0xFF7A1010);
        add("wings_dragon","Drachenflügel","wings","plus",0xFF2E7D32);
        add("wings_bat","Fledermausflügel","wings","free",0xFF2A2A30);
        add("wings_butterfly","Schmetterlingsflügel","wings","code",0xFF4DB8FF);
        add("wings_fairy","Feenflügel","wings","free",0xFFB7F5FF);
        add("wings_vexo","Vexo-Flügel","wings","plus",0xFF7C5CFF);
        add("wings_phoenix","Phönixflügel","wings","plus",0xFFFF8A00);
        add("wings_ice","Eisflügel","wings","code",0xFF8FD3FF);
        add("wings_crow","Rabenflügel","wings","code",0xFF1B1B22);
        add("wings_mecha","Mecha-Flügel","wings","plus",0xFF36E0FF);
        add("wings_sakura","Kirschblütenflügel","wings","free",0xFFFFB7D5);
        add("wings_galaxy","Galaxie-Flügel","wings","plus",0xFF3A1F7A);
        add("wings_prism","Prismaflügel","wings","code",0xFFFF6AD5);
        add("wings_steel","Stahlflügel","wings","plus",0xFF39F5FF);

        // ===== Oberkörper (Brust/Rücken) =====
        add("tie_red","Krawatte","body","free",0xFFC8262F);
        // Slot "body" is last in SLOTS and labelled "Oberkörper"; these entries end the catalog,
        // so they are the last items iterated.
        add("bowtie","Fliege","body","free",0xFF1A1A22);
        add("scarf_vexo","Vexo-Schal","body","code",0xFF7C5CFF);
        add("chain_gold","Goldkette","body","plus",0xFFFFC83D);
        add("backpack","Rucksack","body","free",0xFF3A7D44);
        add("satchel","Umhängetasche","body","code",0xFF8A5A2C);
        add("jetpack","Jetpack","body","plus",0xFFC9CED8);
        add("shield_back","Ritterschild (Rücken)","body","code",0xFF2A2F4A);
    }

    private Catalog() {}

    /**
     * Builds the Item and stores it under its own id; a repeated id would overwrite the earlier
     * entry without any error.
     */
    private static void add(String id, String name, String slot, String access, int color) { ITEMS.put(id, new Item(id, name, slot, access, color)); }

    /**
     * Returns null both for a null id and for an id not in ITEMS, so callers get null for any
     * unknown input.
     */
    public static Item get(String id) { return id == null ? null : ITEMS.get(id); }

    /**
     * Copies matches into a new list on each call, so changing the result leaves ITEMS as it was.
     * A null slot returns every item, and a slot no item uses returns an empty list.
     */
    public static List<Item> bySlot(String slot) {
        List<Item> out = new ArrayList<>();
        for (Item it : ITEMS.values()) if (slot == null || it.slot().equals(slot)) out.add(it);
        return out;
    }

    /**
     * Linear search over SLOTS; an unknown key is returned unchanged as its own label, and null is
     * returned as null because no SLOTS entry equals it.
     */
    public static String slotLabel(String slot) {
        for (int i = 0; i < SLOTS.length; i++) if (SLOTS[i].equals(slot)) return SLOT_LABELS[i];
        return slot;
    }
}
