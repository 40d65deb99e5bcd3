/*
 * Replaces the game's title screen with a custom start menu: the static tick hook swaps a vanilla
 * title screen for a new VexoMainMenu, whose render method draws an animated logo, seven entries,
 * a notes card and a footer, and whose click handler routes entries to other screens. After a
 * version change, release notes from whatsnew.txt appear once as a full overlay, tracked through
 * GlobalConfig.lastSeenVersion. While that overlay is up, rendering returns early and any click
 * dismisses it. The layout helpers btn, newsBox, newsCard and bgBtn serve both drawing and
 * hit-testing, so the two agree on positions. Dropped files either become the menu background or
 * are handed on as shader packs.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.IrisCompat;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.module.LiveBackground;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_155;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_526;

/**
 * Our own start screen. Reuses the pause-menu branding; menu entries route into our screens
 * (VexoClient home, friends, settings) and to vanilla for the rest.
 *
 * "Was ist neu" shows once after every update, itemizing the notes shipped in whatsnew.txt.
 */
public class VexoMainMenu extends class_437 {
    /** Master switch for the VexoMenu replacement. */
    public static boolean enabled = true;

    /** Set when the user clicks an entry that goes to vanilla, so the tick hook doesn't re-hijack. */
    public static boolean showVanilla = false;

    /**
     * Each row pairs a label with an icon glyph. The row index is the button index used by btn,
     * the hover array and press, so reordering rows changes what each click opens.
     */
    private static final String[][] BTNS = {
            {"Einzelspieler", "\uf007"}, {"Mehrspieler", "\uf500"},
            {"VexoClient", "\uf1b3"}, {"Freunde", "\uf234"},
            {"Optionen", "\uf013"}, {"Minecraft-Men\u00fc", "\uf061"},
            {"Beenden", "\uf00d"}};

    /**
     * Start time of the opening animation; render turns the elapsed time into a progress from 0 to
     * 1 over 700 ms.
     */
    private final long opened = System.nanoTime();
    /**
     * A non-empty list means the once-per-update notes overlay is showing; render and the click
     * handler both branch on this.
     */
    private List<String> news = List.of();
    private String version = "";
    /**
     * Per-button hover amount from 0 to 1, eased toward its target each frame rather than
     * switching at once.
     */
    private final float[] hover = new float[BTNS.length];
    /**
     * Loaded once per screen instance and shown in the small card whether or not the version
     * changed.
     */
    private final List<String> notes = readNews(); // daueraktuelle Versionsnotizen
    /**
     * Time of the previous frame, used for the frame delta in hover smoothing.
     */
    private long last = System.nanoTime();

    public VexoMainMenu() {
        super(class_2561.method_43470("VexoClient"));
        // Falls back to an empty string when the mod container is not found, which skips the
        // update check below.
        version = FabricLoader.getInstance().getModContainer("vexoclient")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("");
        // Info-Blatt erscheint nur beim ERSTEN Mal nach diesem Update - danach kommt der Notizblock.
        // Erststart (lastSeen leer) wird still als gesehen markiert, wir begrüßen niemanden mit Changelog.
        if (!version.isEmpty() && !version.equals(GlobalConfig.lastSeenVersion)) {
            news = readNews();
            // Marks the version as seen at once when there are no notes or lastSeenVersion is
            // empty (first start), so the overlay only stays for a real upgrade that has notes;
            // e.g. lastSeen "1.2" and version "1.3" with notes keeps the overlay.
            if (news.isEmpty() || GlobalConfig.lastSeenVersion.isEmpty()) markSeen();
        }
    }

    /** Reads up to 14 non-blank lines from whatsnew.txt. #-headed lines are headings. */
    private static List<String> readNews() {
        List<String> out = new ArrayList<>();
        try (InputStream in = VexoMainMenu.class.getResourceAsStream("/assets/vexoclient/whatsnew.txt")) {
            // A missing resource yields an empty list, which hides both the overlay and the card.
            if (in == null) return out;
            for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\r?\\n")) {
                if (l.isBlank()) continue;
                // The cap is checked after the blank test, so blank lines never count toward the
                // 14.
                if (out.size() >= 14) break;
                out.add(l.trim());
            }
        } catch (IOException ignored) {}
        // On a read failure, whatever lines were collected before it are returned.
        return out;
    }

    /**
     * Clears the overlay and persists the current version, so screen instances built later skip
     * the notes.
     */
    private void markSeen() {
        news = List.of();
        GlobalConfig.lastSeenVersion = version;
        ConfigManager.save();
    }

    private int[] newsBox() {
        int w = Math.min(field_22789 - 40, 380);
        // Height grows 11 px per line plus 70 px for the title and the button, capped at 40 px
        // less than field_22790; e.g. 14 lines give 40 + 154 + 30 = 224.
        int h = Math.min(field_22790 - 40, 40 + news.size() * 11 + 30);
        return new int[]{(field_22789 - w) / 2, (field_22790 - h) / 2, w, h};
    }

    private int bw() { return 172; }
    private int left() { return Math.max(18, field_22789 / 22); }
    private int[] btn(int i) {
        // The button column starts 50 px above the vertical middle but never above 84, leaving
        // room for the logo drawn above it.
        int y0 = Math.max(field_22790 / 2 - 50, 84);
        // Luft nach Mehrspieler und nach Freunde - die thematischen Blöcke lesen sich als Gruppen
        int gap = i >= 2 ? 8 : 0;
        // Rows step 23 px, with an extra 8 px gap before index 2 and another before index 4; e.g.
        // index 6 sits at y0 + 138 + 16 = y0 + 154.
        int gap2 = i >= 4 ? 8 : 0;
        return new int[]{left(), y0 + i * 23 + gap + gap2, bw(), 20};
    }
    /**
     * Fixed 170 by 74 card, 14 px from the top and right edges, holding the permanent notes.
     */
    private int[] newsCard() {
        int w = 170;
        return new int[]{field_22789 - w - 14, 14, w, 74};
    }

    /** Persönlicher Hintergrund-Schalter unten rechts. */
    private int[] bgBtn() {
        String t = bgLabel();
        // Width follows the label plus 22 px for icon and padding, so the switch resizes as menuBg
        // changes.
        int w = VexoUI.tw(field_22793, t) + 22;
        return new int[]{field_22789 - w - 10, field_22790 - 22, w, 14};
    }

    private static String bgLabel() {
        // Any value other than 1 to 3 shows the landscape label; the click handler cycles menuBg
        // through 0 to 3.
        return switch (GlobalConfig.menuBg) {
            case 1 -> "Hintergrund: Deine Welt";
            case 2 -> "Hintergrund: Tageszeit";
            case 3 -> "Hintergrund: Eigenes Bild";
            default -> "Hintergrund: Landschaft";
        };
    }

    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        MenuBackground.draw(ctx, field_22789, field_22790, mouseX, mouseY, true);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Opening progress is clamped to 1 after 700 ms. The ease is a cubic ease-out of it, so
        // motion starts fast and settles.
        float t = Math.min(1f, (System.nanoTime() - opened) / 700_000_000f);
        float ease = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
        long now = System.nanoTime();
        // The delta is capped at 0.1 s so a long stall does not make the hover animation jump.
        float dt = Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;

        int lx = left(), lw = 64;
        int lh = PauseMenuBranding.logoHeight(lw);
        // The logo sits 14 px above the first button. The slide offset starts at -24 px and
        // reaches 0 as the ease reaches 1.
        int top = btn(0)[1] - lh - 14;
        int slide = Math.round((1 - ease) * -24);
        PauseMenuBranding.drawLogoImage(ctx, lx - 6 + slide, top, lw);
        VexoUI.ts(ctx, field_22793, "VexoClient", lx + lw + 2 + slide, top + lh / 2f - 10, 1.6f, 0xFFFFFFFF, true);
        VexoUI.ts(ctx, field_22793, "Minecraft " + class_155.method_16673().comp_4025(),
                lx + lw + 3 + slide, top + lh / 2f + 6, 0.75f, 0xFFB9A8FF, false);

        for (int i = 0; i < BTNS.length; i++) {
            int[] b = btn(i);
            // inside news, no button is actually pressable - must not look raised
            float appear = Math.max(0f, Math.min(1f, ease * 1.6f - i * 0.10f));
            boolean h = VexoUI.inside(mouseX, mouseY, b[0], b[1], b[2], b[3]) && news.isEmpty();
            // Moves hover toward 1 or 0 by dt * 14 of the remaining distance, capped at the full
            // step, which keeps the speed independent of frame rate.
            hover[i] += ((h ? 1f : 0f) - hover[i]) * Math.min(1f, dt * 14f);
            // Hovered entries shift up to 5 px right, and entries not yet shown start up to 30 px
            // further left.
            int x = b[0] + Math.round(hover[i] * 5) + Math.round((1 - appear) * -30);
            boolean primary = i == 0;
            boolean quit = i == BTNS.length - 1;
            // alpha-lerp via mixA
            int fill = primary ? (h ? 0xFF8C70FF : 0xFF7C5CFF) : mixA(0xB0141022, 0xE0272040, hover[i]);
            VexoUI.shadow(ctx, x, b[1], b[2], b[3], 4, 50 + Math.round(70 * hover[i]));
            VexoUI.rrect(ctx, x, b[1], b[2], b[3], 8, fill);
            VexoUI.rline(ctx, x, b[1], b[2], b[3], 8, primary ? 0x40FFFFFF : mixA(0x22FFFFFF, 0x907C5CFF, hover[i]));
            // hover-bar - quit lines red as a warning
            if (!primary && hover[i] > 0.02f) {
                // Bar height grows with hover up to the button height minus 8 and stays vertically
                // centred.
                int ah = Math.round((b[3] - 8) * hover[i]);
                VexoUI.rrect(ctx, x + 3, b[1] + (b[3] - ah) / 2, 2, ah, 1, quit ? 0xFFFF6B6B : 0xFFB9A8FF);
            }
            int col = (quit && h) ? 0xFFFFB4B4 : 0xFFFFFFFF;
            VexoUI.icon(ctx, field_22793, BTNS[i][1], x + 15f, b[1] + b[3] / 2f, 0.70f, primary ? 0xFFFFFFFF : 0xFFB9A8FF);
            VexoUI.t(ctx, field_22793, BTNS[i][0], x + 27, b[1] + (b[3] - 8) / 2, col);
            // online count and request dot on the friends entry
            if (i == 3 && VexoApi.canLogin()) {
                int on = VexoApi.onlineFriends();
                int req = VexoApi.incoming.size();
                String info = on > 0 ? on + " online" : "";
                // When the request dot is drawn, the online count moves 10 px further left so the
                // two do not overlap.
                if (!info.isEmpty())
                    VexoUI.t(ctx, field_22793, info, x + b[2] - 10 - VexoUI.tw(field_22793, info) - (req > 0 ? 10 : 0),
                            b[1] + (b[3] - 8) / 2, 0xFF6EE7A0);
                if (req > 0)
                    VexoUI.rrect(ctx, x + b[2] - 12, b[1] + b[3] / 2 - 3, 6, 6, 3, 0xFFFF4D5E);
            }
        }

        // Daueraktuelle Versionsnotizen (immer da - braucht keinen Versionswechsel)
        List<String> lines = notes;
        // The card is hidden at widths of 520 or less and while the overlay is up; the click
        // handler checks the same width.
        if (field_22789 > 520 && !lines.isEmpty() && news.isEmpty()) {
            int[] c = newsCard();
            boolean h = VexoUI.inside(mouseX, mouseY, c[0], c[1], c[2], c[3]);
            VexoUI.rrect(ctx, c[0], c[1], c[2], c[3], 10, h ? 0xD8201A36 : 0xB8141022);
            VexoUI.rline(ctx, c[0], c[1], c[2], c[3], 10, h ? 0x807C5CFF : 0x26FFFFFF);
            VexoUI.icon(ctx, field_22793, "\uf0f3", c[0] + 12f, c[1] + 11f, 0.6f, 0xFFB9A8FF);
            VexoUI.tb(ctx, field_22793, "Was ist neu", c[0] + 20, c[1] + 7, 0xFFFFFFFF);
            int ny = c[1] + 22;
            for (String l : lines) {
                if (l.startsWith("#")) continue;
                // In the 74 px card, lines start at +22 and stop once past +62, so at most five
                // bullets fit (22, 31, 40, 49, 58).
                if (ny > c[1] + c[3] - 12) break;
                // Strips a leading dash or asterisk so every entry gets the same bullet.
                String nl = "\u2022 " + l.replaceFirst("^[-*]\\s*", "");
                // The fit width is the card width minus 18, divided by 0.75, which is about 203
                // for this card.
                VexoUI.small(ctx, field_22793, VexoUI.fit(field_22793, nl, Math.round((c[2] - 18) / 0.75f)),
                        c[0] + 10, ny, 0xFFD6D4E4);
                ny += 9;
            }
            VexoUI.small(ctx, field_22793, "Klicken für alles", c[0] + 10, c[1] + c[3] - 10, 0xFF8E8CA2);
        }

        // the notes panel (read-once after an update)
        if (!news.isEmpty()) {
            int[] b = newsBox();
            ctx.method_25294(0, 0, field_22789, field_22790, 0xA0000000);
            VexoUI.shadow(ctx, b[0], b[1], b[2], b[3], 10, 180);
            VexoUI.rrect(ctx, b[0], b[1], b[2], b[3], 14, 0xF5141320);
            VexoUI.rline(ctx, b[0], b[1], b[2], b[3], 14, 0x707C5CFF);
            VexoUI.tb(ctx, field_22793, "Was ist neu in VexoClient " + version, b[0] + 14, b[1] + 12, 0xFFFFFFFF);
            int ny = b[1] + 30;
            for (String l : news) {
                // Stops 34 px above the box bottom to keep the area of the Weiter button free.
                if (ny > b[1] + b[3] - 34) break;
                boolean head = l.startsWith("#");
                // Headings lose their leading # marks; other lines get a bullet in place of a
                // leading dash or asterisk.
                String nl = head ? l.replaceFirst("^#+\\s*", "") : "• " + l.replaceFirst("^[-*]\\s*", "");
                VexoUI.t(ctx, field_22793, VexoUI.fit(field_22793, nl, b[2] - 28), b[0] + 14, ny, head ? 0xFFB9A8FF : 0xFFD6D4E4);
                ny += 11;
            }
            int okx = b[0] + b[2] - 84, oky = b[1] + b[3] - 26;
            // The Weiter button only changes colour on hover; the click handler dismisses the
            // overlay on a click anywhere.
            boolean h = VexoUI.inside(mouseX, mouseY, okx, oky, 70, 18);
            VexoUI.rrect(ctx, okx, oky, 70, 18, 9, h ? 0xFF8C70FF : 0xFF7C5CFF);
            VexoUI.tc(ctx, field_22793, "Weiter", okx + 35, oky + 5, 0xFFFFFFFF);
            // Returning here skips the account line, the background switch and the shader hint
            // while the overlay covers the screen.
            return;
        }
        // Unten links der Account, unten rechts der Hintergrund-Schalter
        String who = "Angemeldet als " + field_22787.method_1548().method_1676();
        VexoUI.small(ctx, field_22793, who, left(), field_22790 - 14, 0xFFB4B2C8);
        int[] bb = bgBtn();
        boolean bh = VexoUI.inside(mouseX, mouseY, bb[0], bb[1], bb[2], bb[3]);
        VexoUI.rrect(ctx, bb[0], bb[1], bb[2], bb[3], 7, bh ? 0xC0272040 : 0x80141022);
        VexoUI.icon(ctx, field_22793, "\uf53f", bb[0] + 9f, bb[1] + 7f, 0.55f, 0xFFB9A8FF);
        VexoUI.small(ctx, field_22793, bgLabel(), bb[0] + 17, bb[1] + 4, 0xFFD6D4E4);
        // Shader: ins Fenster ziehen installiert Iris-Packs
        VexoUI.small(ctx, field_22793, "Shader-.zip ins Fenster ziehen = installieren",
                field_22789 - 10 - Math.round(VexoUI.tw(field_22793, "Shader-.zip ins Fenster ziehen = installieren") * 0.75f),
                field_22790 - 32, 0x808E8CA2);
    }

    /** Kanalweiser Farbmix inklusive Alpha. */
    private static int mixA(int from, int to, float t) {
        // Interpolates each 8-bit channel, alpha included, by t clamped to 0..1; e.g. alpha 0xB0
        // (176) to 0xE0 (224) at t = 0.5 gives 200.
        t = Math.max(0, Math.min(1, t));
        int out = 0;
        for (int sh = 0; sh < 32; sh += 8) {
            int ca = (from >>> sh) & 0xFF, cb = (to >>> sh) & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << sh;
        }
        return out;
    }

    /** Dateien ins Menüfenster gezogen: Iris-Shader installieren, Bilder als Hintergrund setzen. */
    public void method_29638(List<Path> paths) {
        for (Path p : paths) {
            String name = p.toString().toLowerCase(Locale.ROOT);
            // The name is lower-cased first, so .PNG or .JPEG files match too.
            if (name.matches(".*\\.(png|jpe?g)$")) {
                if (MenuBackground.setCustom(p)) {
                    GlobalConfig.menuBg = 3; // gleich anwenden
                    ConfigManager.save();
                    VexoToasts.push(VexoToasts.Kind.SUCCESS, "Hintergrund",
                            "Dein Bild ist jetzt der Hintergrund.");
                } else VexoToasts.push(VexoToasts.Kind.ERROR, "Hintergrund",
                        "Bild konnte nicht gelesen werden.");
                // Images never reach the shader import.
                continue;
            }
            String n = IrisCompat.importPack(p);
            // A null name means the file was not imported, and no toast is shown.
            if (n != null)
                VexoToasts.push(VexoToasts.Kind.SUCCESS, "Shader installiert",
                        n.replaceAll("(?i)\\.zip$", "") + (IrisCompat.available()
                                ? " ist jetzt aktiv" : " (Iris wird beim nächsten Start geladen)"));
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // The overlay takes every click, so nothing beneath it reacts until it is dismissed.
        if (!news.isEmpty()) {
            // news is read-once - any click dismisses it
            markSeen();
            return true;
        }
        int button = click.method_74245();
        if (button == 0 || button == 1) {
            int[] c = newsCard();
            // Clicking the card reloads the notes into news, which reopens the full overlay; the
            // next click marks the version seen again.
            if (button == 0 && field_22789 > 520 && VexoUI.inside(click.comp_4798(), click.comp_4799(), c[0], c[1], c[2], c[3])) { news = readNews(); return true; }
            // Hintergrund durchschalten (Rechtsklick rückwärts) - persistiert
            int[] bb = bgBtn();
            if (VexoUI.inside(click.comp_4798(), click.comp_4799(), bb[0], bb[1], bb[2], bb[3])) {
                // A left click steps forward and a right click steps back: adding 3 modulo 4
                // equals subtracting 1 without going negative, e.g. 0 becomes 3.
                int nb = (GlobalConfig.menuBg + (button == 1 ? 3 : 1)) % 4;
                GlobalConfig.menuBg = nb;
                // 1 ohne Schnappschuss: Hinweis, bis dahin Landschaft
                if (nb == 1 && !LiveBackground.active())
                    VexoToasts.push(VexoToasts.Kind.INFO, "Hintergrund",
                            "Noch kein Bild deiner Welt - einmal ein paar Minuten spielen (Modul Live-Hintergrund). Bis dahin: Landschaft.");
                // 3 ohne Bild: Hinweis auf Datei-Drop
                if (nb == 3 && !Files.isRegularFile(MenuBackground.customFile()))
                    VexoToasts.push(VexoToasts.Kind.INFO, "Eigenes Bild",
                            "Ein Bild (PNG/JPG) einfach auf dieses Fenster ziehen.");
                // Saved after any hint, so the new choice persists even when it cannot be shown
                // yet.
                ConfigManager.save();
                return true;
            }
            // Menu entries only respond to the left button.
            if (button == 0) {
                for (int i = 0; i < BTNS.length; i++) {
                    int[] b = btn(i);
                    if (VexoUI.inside(click.comp_4798(), click.comp_4799(), b[0], b[1], b[2], b[3])) { press(i); return true; }
                }
            }
        }
        // Clicks with other buttons, or outside the handled areas, go to the base screen.
        return super.method_25402(click, doubled);
    }

    private void press(int i) {
        // Cases follow the BTNS rows; index 6 (Beenden) falls into the default case.
        switch (i) {
            case 0 -> field_22787.method_1507(new class_526(this));
            case 1 -> field_22787.method_1507(new class_500(this));
            case 2 -> field_22787.method_1507(new VexoHomeScreen(this));
            case 3 -> VexoFrame.open(field_22787, this, this, VexoFrame.Nav.FRIENDS);
            case 4 -> field_22787.method_1507(new ClientSettingsScreen(this));
            // showVanilla is set before the vanilla screen opens, so tick does not swap it
            // straight back.
            case 5 -> { showVanilla = true; field_22787.method_1507(new class_442()); }
            default -> field_22787.method_1592();
        }
    }

    public boolean method_25422() { return false; }

    /** Swaps the vanilla title screen for ours unless disabled or vanilla was requested. */
    public static void tick(class_310 mc) {
        // Once showVanilla is set, this hook returns without changing anything.
        if (!enabled || showVanilla) return;
        if (mc.field_1755 instanceof class_442) mc.method_1507(new VexoMainMenu());
    }
}
