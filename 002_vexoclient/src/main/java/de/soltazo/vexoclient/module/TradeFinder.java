package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.settings.Setting;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Trade-Finder — sucht beim Bibliothekar einen bestimmten Zauberbuch-Handel: Das Lesepult
 * wird abgebaut und neu hingestellt, bis der Dorfbewohner das gesuchte Buch anbietet.
 */
public final class TradeFinder extends FeatureModule {

    /** [0] = Zauber-Pfad (ohne "minecraft:"), [1] = Anzeigename */
    private static final String[][] ENCH = {
            {"mending", "Reparatur"}, {"unbreaking", "Haltbarkeit"}, {"efficiency", "Effizienz"},
            {"fortune", "Glück"}, {"silk_touch", "Behutsamkeit"}, {"protection", "Schutz"},
            {"feather_falling", "Federfall"}, {"sharpness", "Schärfe"}, {"looting", "Plünderung"},
            {"power", "Stärke (Bogen)"}, {"infinity", "Unendlichkeit"}, {"respiration", "Atmung"},
            {"depth_strider", "Wasserläufer"}, {"aqua_affinity", "Wasseraffinität"},
            {"thorns", "Dornen"}, {"fire_aspect", "Verbrennung"}, {"knockback", "Rückstoß"},
            {"smite", "Bann"}, {"bane_of_arthropods", "Nemesis der Gliederfüßer"},
            {"sweeping_edge", "Schwungkraft"}, {"blast_protection", "Explosionsschutz"},
            {"fire_protection", "Feuerschutz"}, {"projectile_protection", "Schusssicher"},
            {"frost_walker", "Eisläufer"}, {"luck_of_the_sea", "Glück des Meeres"},
            {"lure", "Köder"}, {"multishot", "Mehrfachschuss"}, {"piercing", "Durchschuss"},
            {"quick_charge", "Schnellladen"}, {"loyalty", "Treue"}, {"riptide", "Sog"},
            {"channeling", "Entladung"}, {"impaling", "Harpune"}, {"punch", "Schlag"},
            {"flame", "Flamme"}, {"breach", "Durchbruch"}, {"density", "Dichte"},
    };

    private int want1 = 0;           // Index in ENCH
    /**
     * Stored offset by one so that 0 means no second book. The real index is want2 - 1, and
     * names2[0] is the placeholder for that 0.
     */
    private int want2 = 0;           // Index in ENCH + 1, 0 = nicht gesetzt
    private boolean maxOnly = true;  // nur die höchste Stufe des gewählten Buchs
    private float maxPrice = 20f;
    private float maxTries = 200f;

    private enum Step { IDLE, OPEN, WAIT_SCREEN, CHECK, BREAK, PICKUP, PLACE, WAIT_JOB }

    private Step step = Step.IDLE;
    private Entity villager;
    private BlockPos lectern;
    private int tries, wait, lecternsBefore;
    private boolean breaking;

    TradeFinder() {
        super("tradefinder", "Trade-Finder");
        String[] names = new String[ENCH.length];
        String[] names2 = new String[ENCH.length + 1];
        names2[0] = "—";
        // names2 is shifted one slot to the right of names so that a chosen value v maps to ENCH[v
        // - 1], matching the want2 encoding.
        for (int i = 0; i < ENCH.length; i++) { names[i] = ENCH[i][1]; names2[i + 1] = ENCH[i][1]; }
        addSetting(Setting.choice("want1", "Gesuchtes Buch", names, () -> want1, v -> want1 = v));
        addSetting(Setting.choice("want2", "Oder", names2, () -> want2, v -> want2 = v));
        addSetting(Setting.toggle("maxonly", "Nur höchste Stufe", () -> maxOnly, v -> maxOnly = v));
        addSetting(Setting.slider("maxprice", "Höchstpreis (Smaragde)", 5, 64, 1, "", () -> maxPrice, v -> maxPrice = v));
        addSetting(Setting.slider("maxtries", "Höchstens Versuche", 10, 1000, 10, "", () -> maxTries, v -> maxTries = v));
    }

    private void say(String t) { VexoToasts.push(VexoToasts.Kind.INFO, "Trade-Finder", t); }

    private void finish(Minecraft mc, String why) {
        // A dig still in progress is cancelled so that no block stays half broken.
        if (breaking && mc.gameMode != null) mc.gameMode.stopDestroyBlock();
        breaking = false; step = Step.IDLE; villager = null;
        if (why != null) say(why);
        // Only disables while still enabled, so calling this from the disable path does not toggle
        // a second time.
        if (enabled) setEnabled(mc, false);
    }

    @Override
    public void onToggle(Minecraft mc, boolean nowEnabled) {
        if (!nowEnabled) {
            if (step != Step.IDLE) finish(mc, "Gestoppt nach " + tries + " Versuchen");
            return;
        }
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null) return;

        if (!PrinterPermission.allowed(mc)) {
            say("Auf diesem Server erst erlauben (Inventar-Menü > Kisten-Finder > Erlauben) - Serverregeln beachten.");
            // Disabling is queued as a client task instead of being done inside onToggle itself.
            mc.execute(() -> setEnabled(mc, false));
            return;
        }

        // Dorfbewohner: anvisiert oder am nächsten (in Reichweite)
        Entity v = mc.hitResult instanceof EntityHitResult eh && eh.getEntity() instanceof Villager ? eh.getEntity() : null;
        if (v == null) {
            // Squared distance, so only villagers closer than 5 blocks are taken when none is
            // targeted.
            double best = 25;
            for (Entity e : mc.level.entitiesForRendering())
                if (e instanceof Villager && e.distanceToSqr(p) < best) { best = e.distanceToSqr(p); v = e; }
        }
        if (v == null) { say("Kein Dorfbewohner in der Nähe - stell dich vor einen Bibliothekar."); mc.execute(() -> setEnabled(mc, false)); return; }

        // Lesepult: anvisiert oder das nächste im Umkreis um den Dorfbewohner
        BlockPos l = null;
        if (mc.hitResult instanceof BlockHitResult bh && mc.level.getBlockState(bh.getBlockPos()).is(Blocks.LECTERN))
            l = bh.getBlockPos();
        else {
            double best = Double.MAX_VALUE; BlockPos c = v.blockPosition();
            // The search box spans 3 blocks sideways and 2 blocks vertically around the villager.
            // The lectern nearest the player's eyes wins.
            for (BlockPos b : BlockPos.betweenClosed(c.offset(-3, -2, -3), c.offset(3, 2, 3)))
                if (mc.level.getBlockState(b).is(Blocks.LECTERN) && b.distToCenterSqr(p.getEyePosition()) < best)
                    { best = b.distToCenterSqr(p.getEyePosition()); l = b.immutable(); }
        }
        if (l == null) { say("Kein Lesepult neben dem Dorfbewohner gefunden."); mc.execute(() -> setEnabled(mc, false)); return; }

        villager = v; lectern = l; tries = 0; step = Step.OPEN;
        say("Suche " + ENCH[want1][1] + (want2 > 0 ? " oder " + ENCH[want2 - 1][1] : "") + " bis " + Math.round(maxPrice) + " Smaragde ...");
    }

    @Override
    public void tick(Minecraft mc) {
        if (step == Step.IDLE) return;
        LocalPlayer p = mc.player;
        if (!enabled || p == null || mc.level == null || mc.gameMode == null
                || villager == null || villager.isRemoved()) {
            // A toast is shown only when the villager has gone. Every other cause stops silently.
            finish(mc, villager != null && villager.isRemoved() ? "Dorfbewohner ist weg" : null);
            return;
        }
        // Squared distances are compared, so this stops once the eye is more than 5.5 blocks from
        // the lectern centre.
        if (p.getEyePosition().distanceToSqr(Vec3.atCenterOf(lectern)) > 5.5 * 5.5) { finish(mc, "Zu weit vom Lesepult weg"); return; }
        wait++;

        switch (step) {
            case OPEN -> {
                if (mc.screen != null) return;
                look(p, villager.getEyePosition());
                mc.gameMode.interact(p, villager, new EntityHitResult(villager), InteractionHand.MAIN_HAND);
                go(Step.WAIT_SCREEN);
            }
            case WAIT_SCREEN -> {
                // The screen can be open before its offers arrive, so CHECK only starts once the
                // list is not empty.
                if (mc.screen instanceof MerchantScreen ms && !ms.getMenu().getOffers().isEmpty()) go(Step.CHECK);
                else if (wait > 60) finish(mc, "Handelsmenü ging nicht auf");
            }
            case CHECK -> {
                // If the trade screen was closed in between, the villager is opened again.
                if (!(mc.screen instanceof MerchantScreen ms)) { go(Step.OPEN); return; }
                MerchantMenu h = ms.getMenu();
                String hit = match(h);
                if (hit != null) { finish(mc, "Gefunden nach " + tries + " Versuchen: " + hit);
                    p.playSound(SoundEvents.PLAYER_LEVELUP, 1f, 1f); return; }
                // Nicht gefunden -> neue Angebote gibt es nur über einen neuen Beruf.
                // Bereits ein Handel passiert? Die Angebote sind dann fest - neu öffnen
                // erzeugt dieselben Angebote, der Versuch wäre sinnlos.
                if (villager instanceof Villager ve && ve.getVillagerData().level() > 1) {
                    p.closeContainer(); finish(mc, "Mit diesem Dorfbewohner wurde schon gehandelt - die Angebote sind fest.");
                    return;
                }
                if (++tries >= Math.round(maxTries)) { p.closeContainer(); finish(mc, "Nach " + tries + " Versuchen nichts Passendes gefunden"); return; }
                p.closeContainer();
                // The count taken before breaking lets PICKUP spot the dropped lectern as an
                // increase rather than an absolute amount.
                lecternsBefore = p.getInventory().countItem(Items.LECTERN);
                go(Step.BREAK);
            }
            case BREAK -> {
                if (mc.screen != null) return;
                // Air means the lectern is gone. Resetting breaking makes the next round start a
                // fresh dig.
                if (mc.level.getBlockState(lectern).isAir()) { breaking = false; go(Step.PICKUP); return; }
                look(p, Vec3.atCenterOf(lectern));
                selectAxe(p);
                if (!breaking) { mc.gameMode.startDestroyBlock(lectern, Direction.UP); breaking = true; }
                else mc.gameMode.continueDestroyBlock(lectern, Direction.UP);
                p.swing(InteractionHand.MAIN_HAND);
                if (wait > 200) finish(mc, "Lesepult lässt sich nicht abbauen");
            }
            case PICKUP -> {
                // After 30 ticks any lectern already held is accepted. This covers a drop that
                // never lands in the inventory while a spare is at hand.
                if (p.getInventory().countItem(Items.LECTERN) > lecternsBefore
                        || (wait > 30 && p.getInventory().countItem(Items.LECTERN) > 0)) go(Step.PLACE);
                else if (wait > 60) finish(mc, "Kein Lesepult im Inventar");
            }
            case PLACE -> {
                if (mc.level.getBlockState(lectern).is(Blocks.LECTERN)) { go(Step.WAIT_JOB); return; }
                // wait is already 1 on the first tick here, so placement is tried at once and then
                // every 10 ticks (1, 11, 21 ...) until the block appears or 80 ticks pass.
                if (wait % 10 != 1) return;
                if (!holdLectern(mc, p)) { finish(mc, "Kein Lesepult im Inventar"); return; }
                BlockPos below = lectern.below();
                // The click goes on the top face of the block below, at its centre. Placing
                // against that face puts the new lectern back at the lectern position.
                Vec3 hitPos = new Vec3(lectern.getX() + 0.5, lectern.getY(), lectern.getZ() + 0.5);
                look(p, hitPos);
                mc.gameMode.useItemOn(p, InteractionHand.MAIN_HAND, new BlockHitResult(hitPos, Direction.UP, below, false));
                p.swing(InteractionHand.MAIN_HAND);
                if (wait > 80) finish(mc, "Lesepult lässt sich nicht hinstellen");
            }
            // Even if the profession is librarian again, at least 10 ticks pass before the menu is
            // reopened.
            case WAIT_JOB -> {
                // Warten, bis der Dorfbewohner wieder Bibliothekar ist.
                if (villager instanceof Villager ve
                        && ve.getVillagerData().profession().getRegisteredName().endsWith("librarian") && wait > 10)
                    go(Step.OPEN);
                else if (wait > 300) finish(mc, "Dorfbewohner nimmt den Beruf nicht an (Nacht? anderes Lesepult?)");
            }
            default -> { }
        }
    }

    /**
     * Resetting wait makes every step's timeout count from the moment it is entered.
     */
    private void go(Step s) { this.step = s; this.wait = 0; }

    /** Prüft die Angebote gegen beide Suchziele; null = keines passt. */
    private String match(MerchantMenu h) {
        for (MerchantOffer o : h.getOffers()) {
            ItemStack sell = o.getResult();
            if (!sell.is(Items.ENCHANTED_BOOK)) continue;
            ItemEnchantments comp = sell.get(DataComponents.STORED_ENCHANTMENTS);
            if (comp == null) continue;
            // Only the count of the first cost item is taken as the price. A second cost item is
            // not checked.
            int price = o.getCostA().getCount();
            for (Object2IntMap.Entry<Holder<Enchantment>> en : comp.entrySet()) {
                String path = en.getKey().getRegisteredName();
                // Strips the namespace so registry names compare against ENCH paths, e.g.
                // "minecraft:mending" becomes "mending". A name without a colon is used as is.
                path = path.contains(":") ? path.substring(path.indexOf(':') + 1) : path;
                int lvl = en.getIntValue();
                boolean wanted = path.equals(ENCH[want1][0])
                        || (want2 > 0 && path.equals(ENCH[want2 - 1][0]));
                // With maxOnly, only a book at the enchantment's own max level matches, so a level
                // 3 book fails when that max is 5. The price limit is rounded the same way as the
                // slider.
                if (wanted && (!maxOnly || lvl >= en.getKey().value().getMaxLevel()) && price <= Math.round(maxPrice))
                    return Enchantment.getFullname(en.getKey(), lvl).getString() + " für " + price + " Smaragde";
            }
        }
        return null;
    }

    private static void look(LocalPlayer p, Vec3 c) {
        Vec3 eye = p.getEyePosition();
        double dx = c.x - eye.x, dy = c.y - eye.y, dz = c.z - eye.z;
        // Subtracting 90 degrees turns the math angle into yaw, where 0 faces +Z. A target at dx =
        // 0, dz = 1 gives atan2 = 90, so yaw is 0.
        p.setYRot((float) (Mth.atan2(dz, dx) * (180 / Math.PI)) - 90f);
        // Pitch is negated so that a target above the eye (dy > 0) gives a negative pitch, which
        // means looking up.
        p.setXRot((float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180 / Math.PI)));
    }

    private static void selectAxe(LocalPlayer p) {
        Inventory inv = p.getInventory();
        // Only hotbar slots 0 to 8 are searched. Without an axe the selected slot stays unchanged.
        for (int i = 0; i < 9; i++) {
            String id = BuiltInRegistries.ITEM.getKey(inv.getItem(i).getItem()).getPath();
            if (id.endsWith("_axe")) { inv.setSelectedSlot(i); return; }
        }
    }

    private static boolean holdLectern(Minecraft mc, LocalPlayer p) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < 9; i++) if (inv.getItem(i).is(Items.LECTERN)) { inv.setSelectedSlot(i); return true; }
        for (int i = 9; i < 36; i++)
            if (inv.getItem(i).is(Items.LECTERN)) {
                // SWAP with the selected hotbar slot as the button moves the lectern from the main
                // inventory (slots 9 to 35) into the hand.
                mc.gameMode.handleContainerInput(p.inventoryMenu.containerId, i, inv.getSelectedSlot(),
                        ContainerInput.SWAP, p);
                return true;
            }
        return false;
    }
}
