/*
 * Joins a world once and checks cosmetic logic that needs no relay. It covers set completion in
 * CosmeticSets against Catalog, and how CosmeticsManager.forRender merges the account's equipped
 * items with the menu preview and the own-cosmetics switch. It also covers icon loading from the
 * folder given by vexoclient.icons. Tests change shared statics (VexoApi.account, preview,
 * showOwnCosmetics, inMenu) and put them back, and clear() resets them again after all tests.
 */
package de.soltazo.vexoclient.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.api.NametagStyle;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.GlobalConfig;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cosmetic rules that need no relay: set bonuses, the catalogue behind them, the own look with the menu preview, icon files. */
class CosmeticRulesTest {

    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
        System.clearProperty("vexoclient.icons");
        VexoApi.account = null;
        CosmeticsManager.preview = null;
    }

    /**
     * Puts each id under its own made-up slot key s0, s1 and so on: look("horns", "wings_dragon")
     * gives {s0: horns, s1: wings_dragon}. The set results below come out right with these keys,
     * so the set checks go by the ids alone.
     */
    private static CosmeticsManager.Look look(String... ids) {
        Map<String, String> eq = new HashMap<>();
        for (int i = 0; i < ids.length; i++) eq.put("s" + i, ids[i]);
        return new CosmeticsManager.Look(eq, false, NametagStyle.NONE);
    }

    @Test
    void wearingEveryPartOfASetGivesItsBonusAura() {
        assertEquals("aura_flame", CosmeticSets.bonusAura(look("pet_dragon", "horns", "wings_dragon")));
        // Leaving out one of the three parts gives no bonus.
        assertNull(CosmeticSets.bonusAura(look("horns", "wings_dragon")));
        // These six ids complete two sets, and the one earlier in SETS is returned.
        assertEquals("Cyberpunk", CosmeticSets.complete(look("wings_mecha", "visor_holo", "sneakers_glow",
                "headset_rgb", "boots_rocket", "wings_steel")).name(), "the earlier set wins");
    }

    @Test
    void everySetPartAndBonusAuraIsInTheCatalogue() {
        for (CosmeticSets.Set s : CosmeticSets.SETS) {
            for (String id : s.items()) assertNotNull(Catalog.get(id), s.name() + ": " + id);
            // Each set's bonus aura must be a catalogue item in the aura slot.
            assertEquals("aura", Catalog.get(s.bonusAura()).slot(), s.name());
        }
        // One label per slot, so both arrays must have the same length.
        assertEquals(Catalog.SLOTS.length, Catalog.SLOT_LABELS.length);
    }

    @Test
    void menuPreviewChangesTheOwnLookOnly() {
        VexoApi.Account acc = new VexoApi.Account();
        acc.equipped.put("head", "beanie");
        acc.equipped.put("back", "cape_galaxy");
        VexoApi.account = acc;
        // An empty string in the preview removes that slot: head "" hides the beanie and feet adds
        // moon_loafers. back is absent from the preview, so cape_galaxy stays.
        CosmeticsManager.preview = Map.of("head", "", "feet", "moon_loafers");
        CosmeticsManager.Look own = CosmeticsManager.forRender(mc.field_1724.method_5667());
        assertEquals(Map.of("back", "cape_galaxy", "feet", "moon_loafers"), own.equipped());

        GlobalConfig.showOwnCosmetics = false;
        // With own cosmetics switched off, forRender returns the NONE instance itself.
        assertSame(CosmeticsManager.NONE, CosmeticsManager.forRender(mc.field_1724.method_5667()));
        // inMenu overrides that switch, so the menu shows the same merged look.
        CosmeticsManager.inMenu = true;
        assertEquals(own.equipped(), CosmeticsManager.forRender(mc.field_1724.method_5667()).equipped(), "the menu always shows it");
        CosmeticsManager.inMenu = false;
        GlobalConfig.showOwnCosmetics = true;
        CosmeticsManager.preview = null;
        VexoApi.account = null;
    }

    @Test
    void iconPicturesComeFromTheIconsFolder() throws Exception {
        System.setProperty("vexoclient.icons", game.resolve("icons").toString());
        Files.createDirectories(game.resolve("icons"));
        // A 32 by 16 image saved as "Beanie X.png".
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", game.resolve("icons/Beanie X.png").toFile());
        CosmeticIcons.Icon icon = CosmeticIcons.get("Beanie X");
        // The texture id is lower case with the space turned into an underscore, so "Beanie X"
        // becomes cosmetic_icon/beanie_x. The width is the image's 32.
        assertEquals("vexoclient:cosmetic_icon/beanie_x", icon.id().toString());
        assertEquals(32, icon.width());
        assertNotNull(mc.method_1531().method_4619(icon.id()));
        // A name with no file gives null.
        assertNull(CosmeticIcons.get("fehlt"));
    }
}
