package net.minecraft;

/**
 * VillagerEntity: a villager with a profession, a level and trade offers. An untraded villager takes the librarian
 * profession while a lectern stands next to it (with fresh offers) and loses it when the lectern is gone.
 */
public class class_1646 extends class_1308 implements class_3851 {
    private static final class_5321<class_2378<Object>> PROFESSIONS =
            class_5321.method_29180(class_2960.method_60655("minecraft", "villager_profession"));
    /** the game's villager professions by id */
    static final java.util.Map<String, class_6880<Object>> PROFESSION_IDS = new java.util.LinkedHashMap<>();
    /** the professions the stand-in's villagers take by themselves */
    public static final class_6880<Object> NONE = profession("none"), LIBRARIAN = profession("librarian");

    static {
        for (String id : new String[] {"armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
                "leatherworker", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith"}) {
            profession(id);
        }
    }

    private class_6880<?> profession = NONE;
    private int level = 1, experience;
    private final class_1916 offers = new class_1916();

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
        standinSize(0.6F, 1.95F);
    }

    private static class_6880<Object> profession(String id) {
        class_6880<Object> entry = new class_6880.class_6883<>(class_5321.method_29179(PROFESSIONS, class_2960.method_60655("minecraft", id)), id);
        PROFESSION_IDS.put(id, entry);
        return entry;
    }

    /** The profession of that id ("minecraft:" may be left out), as /summon's VillagerData gives it; false if the game has none such. */
    boolean standinSetProfession(String id) {
        class_6880<Object> p = PROFESSION_IDS.get(id.startsWith("minecraft:") ? id.substring(10) : id);
        if (p == null) return false;
        profession = p;
        return true;
    }

    @Override
    public class_3850 method_7231() { return new class_3850(profession, level); }

    /** getOffers */
    public class_1916 method_8264() { return offers; }

    /** trade: the offer is used once; the villager gains experience and keeps its profession from now on */
    public void method_8262(class_1914 offer) {
        offer.method_8244();
        experience++;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (experience > 0 || method_29504()) return;
        boolean lectern = false;
        for (class_2338 p : class_2338.method_10097(method_24515().method_10069(-2, -1, -2), method_24515().method_10069(2, 1, 2))) {
            if (world.method_8320(p).method_27852(class_2246.field_16330)) {
                lectern = true;
                break;
            }
        }
        if (lectern && profession == NONE) {
            profession = LIBRARIAN;
            offers.clear();
            java.util.Random r = new java.util.Random();
            offers.add(new class_1914(new class_1799(class_1802.field_8407, 24), class_1799.field_8037, new class_1799(class_1802.field_8687), 0, 16));
            offers.add(new class_1914(new class_1799(class_1802.field_8687, 5 + r.nextInt(60)), new class_1799(class_1802.field_8529),
                    new class_1799(class_1802.field_8598), 0, 12));
        } else if (!lectern && profession == LIBRARIAN) {
            profession = NONE;
            offers.clear();
        }
    }
}
