/*
 * Imitates a villager with fixed trade tables, a job site search over only the blocks within two
 * blocks sideways and one up or down, and no restocking, gossip or price changes. The game's
 * villagers instead find and claim job sites as points of interest through their brain, and keep
 * trade tables of their own.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * VillagerEntity: a villager with a profession, a level, experience and trade offers. A villager without a profession
 * takes the one of a free job site block next to it (with fresh offers for level 1); while it has never traded it
 * loses the profession and its offers when that block is gone. Trading gives it experience, and each new level adds
 * offers of that level.
 */
public class class_1646 extends class_1308 implements class_3851 {
    private static final class_5321<class_2378<Object>> PROFESSIONS =
            class_5321.method_29180(class_2960.method_60655("minecraft", "villager_profession"));
    /** the game's villager professions by id */
    static final java.util.Map<String, class_6880<Object>> PROFESSION_IDS = new java.util.LinkedHashMap<>();
    /** the professions the stand-in's villagers take by themselves */
    public static final class_6880<Object> NONE = profession("none"), LIBRARIAN = profession("librarian");

    /**
     * Each profession's job site block, then its trades for levels 1 to 5: "count item [+ count item] > count item",
     * the villager takes two of each level's trades at random. An enchanted book for sale gets a random enchantment
     * and its price in emeralds by the enchantment's level. Trades naming an item the game doesn't have are left out.
     */
    private static final Map<String, String[]> JOBS = Map.ofEntries(
            Map.entry("armorer", new String[] {"blast_furnace", "15 coal > 1 emerald; 5 emerald > 1 iron_helmet; 9 emerald > 1 iron_chestplate",
                    "4 iron_ingot > 1 emerald; 7 emerald > 1 iron_leggings; 4 emerald > 1 iron_boots", "1 lava_bucket > 1 emerald; 5 emerald > 1 shield",
                    "1 diamond > 1 emerald; 14 emerald > 1 diamond_leggings; 8 emerald > 1 diamond_boots",
                    "8 emerald > 1 diamond_helmet; 16 emerald > 1 diamond_chestplate"}),
            Map.entry("butcher", new String[] {"smoker", "14 chicken > 1 emerald; 7 porkchop > 1 emerald; 1 emerald > 5 cooked_porkchop",
                    "15 coal > 1 emerald; 1 emerald > 8 cooked_chicken", "7 mutton > 1 emerald; 10 beef > 1 emerald", "1 dried_kelp_block > 1 emerald",
                    "10 sweet_berries > 1 emerald"}),
            Map.entry("cartographer", new String[] {"cartography_table", "24 paper > 1 emerald; 7 emerald > 1 map",
                    "11 glass_pane > 1 emerald; 1 emerald > 1 compass", "1 compass > 1 emerald; 7 emerald > 1 item_frame",
                    "7 emerald > 1 white_banner", "8 emerald > 1 globe_banner_pattern"}),
            Map.entry("cleric", new String[] {"brewing_stand", "32 rotten_flesh > 1 emerald; 1 emerald > 2 redstone",
                    "3 gold_ingot > 1 emerald; 1 emerald > 1 lapis_lazuli", "2 rabbit_foot > 1 emerald; 4 emerald > 1 glowstone",
                    "4 glass_bottle > 1 emerald; 5 emerald > 1 ender_pearl", "22 nether_wart > 1 emerald; 3 emerald > 1 experience_bottle"}),
            Map.entry("farmer", new String[] {"composter", "20 wheat > 1 emerald; 26 potato > 1 emerald; 22 carrot > 1 emerald; 1 emerald > 6 bread",
                    "6 pumpkin > 1 emerald; 1 emerald > 4 pumpkin_pie; 1 emerald > 4 apple", "4 melon > 1 emerald; 3 emerald > 18 cookie",
                    "1 emerald > 1 cake", "3 emerald > 3 golden_carrot; 4 emerald > 3 glistering_melon_slice"}),
            Map.entry("fisherman", new String[] {"barrel", "20 string > 1 emerald; 10 coal > 1 emerald; 1 emerald > 6 cooked_cod",
                    "15 cod > 1 emerald; 1 emerald > 5 campfire", "13 salmon > 1 emerald; 3 emerald > 1 fishing_rod", "6 tropical_fish > 1 emerald",
                    "4 pufferfish > 1 emerald"}),
            Map.entry("fletcher", new String[] {"fletching_table", "32 stick > 1 emerald; 1 emerald > 16 arrow; 1 emerald > 10 flint",
                    "26 flint > 1 emerald; 2 emerald > 1 bow", "14 string > 1 emerald; 3 emerald > 1 crossbow", "24 feather > 1 emerald",
                    "8 tripwire_hook > 1 emerald"}),
            Map.entry("leatherworker", new String[] {"cauldron", "14 leather > 1 emerald; 3 emerald > 1 leather_leggings; 7 emerald > 1 leather_chestplate",
                    "4 flint > 1 emerald; 5 emerald > 1 leather_helmet; 4 emerald > 1 leather_boots", "4 rabbit_hide > 1 emerald",
                    "9 scute > 1 emerald", "6 emerald > 1 saddle"}),
            Map.entry("librarian", new String[] {"lectern", "24 paper > 1 emerald; 1 emerald + 1 book > 1 enchanted_book; 9 emerald > 1 bookshelf",
                    "4 book > 1 emerald; 1 emerald + 1 book > 1 enchanted_book; 1 emerald > 1 lantern",
                    "5 ink_sac > 1 emerald; 1 emerald + 1 book > 1 enchanted_book; 1 emerald > 4 glass",
                    "2 writable_book > 1 emerald; 1 emerald + 1 book > 1 enchanted_book; 5 emerald > 1 clock; 4 emerald > 1 compass",
                    "20 emerald > 1 name_tag"}),
            Map.entry("mason", new String[] {"stonecutter", "10 clay_ball > 1 emerald; 1 emerald > 10 brick", "20 stone > 1 emerald; 1 emerald > 4 chiseled_stone_bricks",
                    "16 granite > 1 emerald; 16 andesite > 1 emerald; 16 diorite > 1 emerald", "12 quartz > 1 emerald; 1 emerald > 1 terracotta",
                    "1 emerald > 1 quartz_block"}),
            Map.entry("shepherd", new String[] {"loom", "18 white_wool > 1 emerald; 2 emerald > 1 shears", "1 emerald > 1 white_wool; 1 emerald > 1 white_carpet",
                    "3 emerald > 1 white_bed", "1 emerald > 1 white_banner", "2 emerald > 3 painting"}),
            Map.entry("toolsmith", new String[] {"smithing_table", "15 coal > 1 emerald; 1 emerald > 1 stone_axe; 1 emerald > 1 stone_pickaxe",
                    "4 iron_ingot > 1 emerald; 36 emerald > 1 bell", "30 flint > 1 emerald; 1 emerald > 1 iron_axe",
                    "1 diamond > 1 emerald; 12 emerald > 1 diamond_axe", "13 emerald > 1 diamond_pickaxe"}),
            Map.entry("weaponsmith", new String[] {"grindstone", "15 coal > 1 emerald; 3 emerald > 1 iron_axe; 2 emerald > 1 iron_sword",
                    "4 iron_ingot > 1 emerald; 36 emerald > 1 bell", "24 flint > 1 emerald", "1 diamond > 1 emerald; 17 emerald > 1 diamond_axe",
                    "13 emerald > 1 diamond_sword"}));
    /** the experience a villager needs for levels 2 to 5 */
    private static final int[] LEVEL_XP = {10, 70, 150, 250};
    /** the enchantments no librarian sells, and those sold at twice the price */
    private static final Set<String> NOT_TRADED = Set.of("soul_speed", "swift_sneak", "wind_burst", "density", "breach"),
            TREASURE = Set.of("mending", "frost_walker", "binding_curse", "vanishing_curse");
    static {
        for (String id : new String[] {"armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
                "leatherworker", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith"}) {
            profession(id);
        }
    }

    private class_6880<?> profession = NONE;
    private class_2338 jobSite;
    private int level = 1, experience;
    private final class_1916 offers = new class_1916();
    private final Random random = new Random();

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
        offers.clear();
        addOffers();
        return true;
    }

    private String professionId() { return profession.method_40230().map(k -> k.method_29177().method_12832()).orElse("none"); }

    @Override
    public class_3850 method_7231() { return new class_3850(profession, level); }

    /** getOffers */
    public class_1916 method_8264() { return offers; }

    /** trade: the offer is used once; the villager gains its experience and, on reaching a new level, that level's offers */
    public void method_8262(class_1914 offer) {
        offer.method_8244();
        experience += offer.standinExperience();
        // Here every level the experience reaches comes at once, inside the trade; in the game a
        // villager that can level up does so only after a short delay, while it has no customer.
        while (level < 5 && experience >= LEVEL_XP[level - 1]) {
            level++;
            addOffers();
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_29504()) return;
        if (profession != NONE) {
            if (experience == 0 && jobSite != null && !isJobSite(jobSite, JOBS.get(professionId())[0])) {
                profession = NONE;
                jobSite = null;
                offers.clear();
            }
            return;
        }
        for (class_2338 p : class_2338.method_10097(method_24515().method_10069(-2, -1, -2), method_24515().method_10069(2, 1, 2))) {
            for (Map.Entry<String, String[]> job : JOBS.entrySet()) {
                // A block counts as taken only while a villager within eight blocks of this one
                // has it as its job site, whereas the game marks claimed job sites as points of
                // interest.
                if (!isJobSite(p, job.getValue()[0]) || claimed(p)) continue;
                profession = PROFESSION_IDS.get(job.getKey());
                jobSite = p.method_10062();
                level = 1;
                offers.clear();
                addOffers();
                return;
            }
        }
    }

    private boolean isJobSite(class_2338 pos, String block) {
        return pos != null && class_7923.field_41175.method_10221(world.method_8320(pos).method_26204()).method_12832().equals(block);
    }

    /** whether another villager works at that block */
    private boolean claimed(class_2338 pos) {
        for (class_1297 e : world.method_8335(this, method_5829().method_1014(8))) {
            if (e instanceof class_1646 v && pos.equals(v.jobSite)) return true;
        }
        return false;
    }

    /** two of the current level's trades at random */
    private void addOffers() {
        String[] job = JOBS.get(professionId());
        if (job == null) return; // a nitwit
        List<String> pool = new ArrayList<>(List.of(job[level].split("; ")));
        for (int n = 0; n < 2 && !pool.isEmpty(); ) {
            class_1914 offer = offer(pool.remove(random.nextInt(pool.size())));
            if (offer != null) {
                offers.add(offer);
                n++;
            }
        }
    }

    private class_1914 offer(String trade) {
        String[] sides = trade.split(" > ");
        String[] pay = sides[0].split(" \\+ ");
        class_1799 first = stack(pay[0]), second = pay.length > 1 ? stack(pay[1]) : class_1799.field_8037, sell = stack(sides[1]);
        if (first == null || second == null || sell == null) return null;
        if (sell.method_31574(class_1802.field_8598) && !enchant(first, sell)) return null;
        // Each trade gets a fixed experience by the villager's level (2, 10, 20, 30, 30 for levels
        // 1 to 5), while each of the game's trades carries its own amount.
        int xp = new int[] {2, 10, 20, 30, 30}[level - 1];
        return new class_1914(first, second, sell, 0, sell.method_31574(class_1802.field_8687) ? 16 : 12, xp);
    }

    /** "count item" as a stack; null when the game has no such item */
    private static class_1799 stack(String countAndItem) {
        String[] p = countAndItem.split(" ");
        class_2960 id = class_2960.method_60655("minecraft", p[1]);
        if (!class_7923.field_41178.method_10250(id)) return null;
        return new class_1799(class_7923.field_41178.method_63535(id), Integer.parseInt(p[0]));
    }

    /** a random enchantment stored in the book, and its price: more emeralds for higher levels, twice for treasures */
    private boolean enchant(class_1799 price, class_1799 book) {
        // Every enchantment of the registry may be sold except those in NOT_TRADED, whereas the
        // game draws only from the enchantments its tradeable enchantment tag lists.
        List<class_6880.class_6883<class_1887>> all = world.method_30349().method_30530(class_7924.field_41265).method_42017()
                .filter(e -> !NOT_TRADED.contains(path(e))).toList();
        if (all.isEmpty()) return false;
        class_6880.class_6883<class_1887> e = all.get(random.nextInt(all.size()));
        int lvl = 1 + random.nextInt(e.comp_349().method_8183());
        class_9304.class_9305 stored = new class_9304.class_9305(class_9304.field_49385);
        stored.method_57550(e, lvl);
        book.method_57379(class_9334.field_49643, stored.method_57549());
        int cost = 2 + random.nextInt(5 + lvl * 10) + 3 * lvl;
        price.method_7939(Math.min(64, TREASURE.contains(path(e)) ? cost * 2 : cost));
        return true;
    }

    private static String path(class_6880<class_1887> e) {
        return e.method_40230().map(k -> k.method_29177().method_12832()).orElse("");
    }
}
