/*
 * Draws a two-column settings screen and turns clicks on it into changes to global config, game
 * options, shader state and account state. The category list on the left selects one of six panels
 * on the right, and the selection is kept in a static field. Drawing and click handling are
 * separate passes: each draw method lays rows out from fixed offsets, and its click counterpart
 * rebuilds the same geometry to find the row under the cursor. Any change to a row's position in a
 * draw method must be repeated in the matching click method. Every toggle saves the config
 * straight away.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.api.IrisCompat;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.social.VexoUsers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_446;
import net.minecraft.class_5250;

/**
 * Client-Einstellungen - Navigation links, Optionsliste rechts.
 * Beschreibung (im Launcher gesetzt), Verbindungsstatus mit NEU-VERBINDEN,
 * Tasten-Konflikte und alle Privatsphaere-Schalter.
 */
public class ClientSettingsScreen extends VexoFrame {

    /**
     * Category labels in the order used as indices; CAT_ICONS, CAT_ACCESS and CAT_SHADER must keep
     * to this order.
     */
    private static final String[] CATS = {"Allgemein", "Anzeige", "Hinweise", "Shader", "Zugang", "Minecraft"};
    private static final String[] CAT_ICONS = {"\uf007", "\uf06e", "\uf0f3", "\ue2ca", "\uf031", "\uf013"};
    public static final int CAT_ACCESS = 4;
    /**
     * Static, so the selected category outlives the screen and a newly opened screen starts on the
     * last one shown.
     */
    private static int cat = 0;
    /**
     * Status text under the shader buttons; while it is empty a default tip is shown instead.
     */
    private String shaderNote = "";
    /**
     * Index of the first visible shader pack. It is clamped on every draw, so the scroll handler
     * can push it past the end for one frame.
     */
    private int packScroll = 0;

    /**
     * Public index of the shader panel, equal to its position in CATS.
     */
    public static final int CAT_SHADER = 3;

    public ClientSettingsScreen(class_437 parent) {
        super(parent, VexoFrame.Nav.SETTINGS, "Optionen");
    }

    /** Direkt in einer bestimmten Kategorie oeffnen. */
    public static ClientSettingsScreen openAt(class_437 parent, int category) {
        // Clamps the index into the valid range, e.g. openAt(p, 9) selects 5 (Minecraft) and
        // openAt(p, -1) selects 0. It writes the static selection before the constructor runs.
        cat = Math.max(0, Math.min(CATS.length - 1, category));
        return new ClientSettingsScreen(parent);
    }

    private int catW() {
        return 92;
    }

    /**
     * The body starts catW() + 14 to the right of the frame, so with the fixed 92-pixel column it
     * begins at cx + 106 and is cw - 112 wide.
     */
    private int bodyX() {
        return cx + catW() + 14;
    }

    private int bodyW() {
        return cw - catW() - 20;
    }

    @Override
    protected void layout() {
    }

    // ---- Anzeige ---- (eigene Team-Tag-Zeile wird angehaengt)
    private static final String[] LABELS = {
            "Kosmetik anderer Spieler", "Eigene Kosmetik",
            "Auren (Partikel)", "Vexo+-Effekte anderer",
            "VexoClient-Logo bei Spielern", "Eigener Nametag (3. Person)",
            "Team-Tags anderer (nur bei dir)",
            "Server für Freunde sichtbar", "Flügel", "Eigene Emotes anderer"
    };
    /**
     * Indexed in parallel with LABELS; the own-tag row 99 has its tip written inline in
     * drawContent instead.
     */
    private static final String[] TIPS = {
            "Hüte, Brillen, Schuhe und Hosen anderer Spieler zeigen.",
            "Deine Kosmetik in der dritten Person und im Inventar zeigen.",
            "Partikel-Auren um Spieler zeigen.",
            "Animierte Nametags, Farben in Tab-Liste, Chat und Scoreboard.",
            "Logo, Team-Tag und Beschreibung bei anderen VexoClient-Spielern (Nametag, Tab-Liste, Chat). Bei dir selbst immer sichtbar.",
            "Zeigt deinen Namen mit Logo und Beschreibung über dir, wenn du in der dritten Person (F5) bist.",
            "Team-Tags (Owner, Teamleitung, Admin, Moderator ...) bei anderen Spielern anzeigen.",
            "Freunde sehen im Launcher, auf welchem Server du spielst, und können dir mit einem Klick beitreten.",
            "Flügel (Kosmetik) bei dir und anderen anzeigen.",
            "Selbst gebaute Emotes anderer Spieler abspielen. Aus: sie stehen normal da (eingebaute Emotes laufen weiter)."
    };

    private static boolean hasRole() {
        VexoApi.Account a = VexoApi.account;
        // A non-null but empty role counts as no role.
        return a != null && a.role != null && !a.role.isEmpty();
    }

    /** Anzuzeigende Anzeige-Optionen: eigene Team-Tag-Zeile (99) nur bei eigener
     *  Rolle, der anderer-Tags-Schalter ebenfalls nur mit Rolle. */
    private static int[] displayRows() {
        // Without a role this gives 0-5, 7, 8, 9 (nine rows). With a role it gives 0-9 plus 99
        // (eleven rows). Both drawing and clicking walk this list, so they stay lined up as long
        // as the role does not change between a frame and a click.
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < LABELS.length; i++) {
            if (i == 6 && !hasRole()) continue;
            out.add(i);
        }
        if (hasRole()) out.add(99);
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Maps a row id from displayRows to its current value. Row 99 reads the account, not
     * GlobalConfig, and is false while no account is loaded.
     */
    private boolean get(int i) {
        return switch (i) {
            case 0 -> GlobalConfig.showCosmetics;
            case 1 -> GlobalConfig.showOwnCosmetics;
            case 2 -> GlobalConfig.showAuras;
            case 3 -> GlobalConfig.showNametagFx;
            case 4 -> GlobalConfig.showVexoBadges;
            case 5 -> GlobalConfig.showOwnNametag;
            case 6 -> GlobalConfig.showRoleTags;
            case 7 -> GlobalConfig.shareServer;
            case 8 -> GlobalConfig.showWings;
            case 9 -> GlobalConfig.showCustomEmotes;
            case 99 -> VexoApi.account != null && VexoApi.account.roleTag;
            default -> false;
        };
    }

    /**
     * Toggles the value behind a row id and then saves the config, for every id including 99. For
     * 99 a missing account counts as off, so the call asks to turn the tag on.
     */
    private void flip(int i) {
        switch (i) {
            case 0 -> GlobalConfig.showCosmetics = !GlobalConfig.showCosmetics;
            case 1 -> GlobalConfig.showOwnCosmetics = !GlobalConfig.showOwnCosmetics;
            case 2 -> GlobalConfig.showAuras = !GlobalConfig.showAuras;
            case 3 -> GlobalConfig.showNametagFx = !GlobalConfig.showNametagFx;
            case 4 -> GlobalConfig.showVexoBadges = !GlobalConfig.showVexoBadges;
            case 5 -> GlobalConfig.showOwnNametag = !GlobalConfig.showOwnNametag;
            case 6 -> GlobalConfig.showRoleTags = !GlobalConfig.showRoleTags;
            case 7 -> {
                GlobalConfig.shareServer = !GlobalConfig.shareServer;
                VexoApi.syncSoon(500L); // Aenderung bald an den Server melden
            }
            case 8 -> GlobalConfig.showWings = !GlobalConfig.showWings;
            case 9 -> GlobalConfig.showCustomEmotes = !GlobalConfig.showCustomEmotes;
            case 99 -> VexoApi.setRoleTag(VexoApi.account == null || !VexoApi.account.roleTag);
        }
        ConfigManager.save();
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        // linke Navigationsspalte
        int lx = cx + 4, ly = top + 2;
        // Column background, stretched from just under the top edge down to bottom.
        VexoUI.rrect(ctx, lx, ly, catW(), bottom - ly, 8, 0x14FFFFFF);
        for (int i = 0; i < CATS.length; i++) {
            // Items are 24 pixels apart starting at top + 8. clickContent hit-tests the same top +
            // 8 + i * 24 rectangles.
            int y = ly + 6 + i * 24;
            boolean on = i == cat;
            boolean h = VexoUI.inside(mouseX, mouseY, lx + 4, y, catW() - 8, 20);
            // The selected item gets the stronger fill and the hovered one a faint fill; the
            // selected item is also marked with a thin bar on its left edge.
            if (on || h) VexoUI.rrect(ctx, lx + 4, y, catW() - 8, 20, 6, on ? 0x557C5CFF : 0x16FFFFFF);
            if (on) VexoUI.rrect(ctx, lx + 4, y + 4, 2, 12, 1, 0xFF7C5CFF);
            VexoUI.icon(ctx, field_22793, CAT_ICONS[i], lx + 16.0f, y + 10.0f, 0.75f, on ? 0xFFFFFFFF : 0xFFA6A4BA);
            VexoUI.t(ctx, field_22793, CATS[i], lx + 27, y + 6, on ? 0xFFFFFFFF : 0xFFC8C6D8);
        }

        // rechte Optionsspalte
        int bx = bodyX(), bw = bodyW();
        VexoUI.tb(ctx, field_22793, CATS[cat], bx, top + 4, 0xFFFFFFFF);
        ctx.method_25294(bx, top + 17, bx + bw, top + 18, 0x18FFFFFF);
        int y = top + 24;

        // The Anzeige and Hinweise panels are drawn inline here at 20-pixel steps. clickContent
        // repeats those steps, so the two must change together.
        switch (cat) {
            case 0 -> drawGeneral(ctx, bx, y, bw, mouseX, mouseY);
            case 1 -> {
                // The overlay toggle is always the first row, so the displayRows list starts one
                // step lower both here and in the click handler.
                if (optRow(ctx, bx, y, bw, "Vexo-Overlay oben links",
                        GlobalConfig.showIngameOverlay, mouseX, mouseY))
                    hoverNote = "Kleines Vexo-Status-Overlay oben links im Spiel anzeigen.";
                y += 20;
                for (int i : displayRows()) {
                    boolean ownRow = i == 99;
                    String label = ownRow ? "Mein Team-Tag (für alle)" : LABELS[i];
                    if (optRow(ctx, bx, y, bw, label, get(i), mouseX, mouseY))
                        hoverNote = ownRow ? "Deinen Team-Tag am Namen anzeigen. Aus: bei allen Spielern ausgeblendet (nach wenigen Sekunden)." : TIPS[i];
                    y += 20;
                }
            }
            case 2 -> {
                if (optRow(ctx, bx, y, bw, "Freunde online / Anfragen",
                        GlobalConfig.friendToasts, mouseX, mouseY))
                    hoverNote = "Kurze Einblendung, wenn Freunde online kommen oder dir eine Anfrage schicken.";
                y += 20;
                if (optRow(ctx, bx, y, bw, "Vexo-Logo im Spielmenü",
                        GlobalConfig.pauseBranding, mouseX, mouseY))
                    hoverNote = "Logo und \u201eVexoClient\u201c-Schriftzug unten rechts im Spielmen\u00fc (Esc) anzeigen.";
                y += 20;
                if (optRow(ctx, bx, y, bw, "Vexo-Hauptmenü",
                        GlobalConfig.vexoMainMenu, mouseX, mouseY))
                    hoverNote = "Eigenes VexoClient-Hauptmen\u00fc statt des Minecraft-Titelbilds (das Original bleibt \u00fcber \u201eMinecraft-Men\u00fc\u201c erreichbar).";
                y += 20;
                if (optRow(ctx, bx, y, bw, "Chat: VexoClient-Spieler joint",
                        GlobalConfig.vexoJoinMessage, mouseX, mouseY))
                    hoverNote = "Nachricht im Chat, wenn ein Spieler mit VexoClient den Server betritt.";
            }
            case 3 -> drawShaders(ctx, bx, y, bw, mouseX, mouseY);
            case CAT_ACCESS -> drawAccess(ctx, bx, y, bw, mouseX, mouseY);
            default -> drawMinecraft(ctx, bx, y, bw, mouseX, mouseY);
        }
    }

    /**
     * Draws an 18-pixel-high toggle row and returns whether the mouse is over it. Callers use that
     * return value to choose the hover text.
     */
    private boolean optRow(class_332 ctx, int x, int y, int w, String label, boolean on, int mx, int my) {
        boolean h = VexoUI.inside(mx, my, x, y, w, 18);
        VexoUI.rrect(ctx, x, y, w, 18, 6, h ? 0x1EFFFFFF : 0x0FFFFFFF);
        VexoUI.t(ctx, field_22793, label, x + 8, y + 5, 0xFFE6E4F0);
        VexoUI.toggle(ctx, x + w - 30, y + 3, on, h);
        return h;
    }

    /**
     * Lays out three sections one after another from y: the description preview, the connection
     * block at y + 58, and the key conflicts 30 pixels below the last connection row. The buttons
     * here sit at the height that generalBtnY assumes.
     */
    private void drawGeneral(class_332 ctx, int x, int y, int w, int mouseX, int mouseY) {
        // Beschreibung
        VexoUI.section(ctx, field_22793, x, y, "\uf304", "Beschreibung");
        VexoUI.small(ctx, field_22793, "Wird im Launcher festgelegt (Einstellungen > Erweitert).", x, y + 14, 0xFFB8B6C8);
        VexoUI.box(ctx, x, y + 26, w, 20, 0x12FFFFFF);
        VexoUI.line(ctx, x, y + 26, w, 20, 0x1FFFFFFF);
        // eigene Beschreibung in VexoClient-Style - fehlt sie: dezenter Hinweis
        String desc = (GlobalConfig.description == null || GlobalConfig.description.isEmpty())
                ? "keine Beschreibung" : GlobalConfig.description;
        VexoUI.t(ctx, field_22793, "\uE000", x + 5, y + 32, 0xFFFFFFFF);
        // The preview is built as one text: optional team tag, the player's name, then the
        // description, which uses a dimmer colour when it is the placeholder.
        class_5250 line = class_2561.method_43473();
        // bei ausgeblendetem Tag auch in der eigenen Vorschau ohne Tag
        var roleTagC = VexoUsers.roleTag(hasRole() && VexoApi.account.roleTag
                ? VexoApi.account.role : "");
        // A null result means no tag, and then no separating space is added either.
        if (roleTagC != null) line.method_10852(roleTagC).method_27693(" ");
        line.method_10852(class_2561.method_43470(field_22787.method_1548().method_1676()).method_54663(0xFFFFFF));
        line.method_10852(class_2561.method_43470("  " + desc).method_54663(
                GlobalConfig.description == null || GlobalConfig.description.isEmpty() ? 0x6E6E86 : 0xA8A8BC));
        // The composed line is limited to w - 24 so that it fits inside the box next to the
        // leading glyph.
        VexoUI.t(ctx, field_22793, class_2477.method_10517().method_30934(
                field_22793.method_1714(line, w - 24)), x + 18, y + 32, 0xFFFFFFFF);

        // Verbindung
        int vy = y + 58;
        VexoUI.section(ctx, field_22793, x, vy, "\uf0e7", "Verbindung");
        vy += 15;
        String relay = VexoApi.relay();
        boolean session = VexoApi.canLogin();
        String state;
        int stateCol;
        // The order decides which state wins. A ban outranks everything else. Without a usable
        // session the text depends on whether a session object exists. Only after that are
        // connected, error and still-connecting checked. A banned but connected client shows
        // "Gesperrt".
        if (VexoApi.banned) { state = "Gesperrt"; stateCol = 0xFFFF5A5A; }
        else if (!session) { state = VexoApi.session() == null ? "Kein Launcher-Start" : "Kein Server"; stateCol = 0xFF8A879E; }
        else if (VexoApi.connected) { state = "Verbunden"; stateCol = 0xFF3DDC84; }
        else if (!VexoApi.error.isEmpty()) { state = "Offline"; stateCol = 0xFFFF5A5A; }
        else { state = "Verbinde ..."; stateCol = 0xFFFF9F43; }
        vy = infoRow(ctx, x, vy, w, "Status", state, stateCol);
        // The relay address itself is never shown, only whether one is set.
        vy = infoRow(ctx, x, vy, w, "Server", relay.isEmpty() ? "nicht eingetragen" : "VexoClient-Server", 0xFFE0E0E6);
        VexoApi.Account a = VexoApi.account;
        // The Vexo+ suffix and its highlight colour both need a loaded account with plus set.
        vy = infoRow(ctx, x, vy, w, "Account", field_22787.method_1548().method_1676()
                + (a != null && a.plus ? "  (Vexo+)" : ""), a != null && a.plus ? 0xFFFFC83D : 0xFFE0E0E6);
        // Buttons
        if (session) {
            boolean hoverNew = VexoUI.inside(mouseX, mouseY, x, vy + 4, 110, 16);
            VexoUI.button(ctx, field_22793, x, vy + 4, 110, 16, "NEU VERBINDEN", "\uf2f1", hoverNew, false, true);
            // ungelesene Antworten heben den Support-Button hervor
            int unread = VexoApi.supportUnread;
            // The support button takes what width remains after the first button and a 6-pixel
            // gap, up to 110, e.g. w = 200 gives 84.
            int bw = Math.min(110, w - 116);
            boolean hoverSupport = VexoUI.inside(mouseX, mouseY, x + 116, vy + 4, bw, 16);
            // Unread replies change the label, the icon and the highlight flag together.
            VexoUI.button(ctx, field_22793, x + 116, vy + 4, bw, 16,
                    unread > 0 ? "ANTWORT (" + unread + ")" : "BUG / SUPPORT",
                    unread > 0 ? "\uf0e0" : "\uf071", hoverSupport, unread > 0, true);
            if (hoverSupport) hoverNote = unread > 0
                    ? "Das Team hat auf deine Anfrage geantwortet - hier lesen und antworten."
                    : "Fehler melden, Frage stellen und Antworten vom VexoClient-Team lesen.";
        } else {
            int ly = vy + 2;
            for (String l : VexoUI.wrap(field_22793, VexoApi.loginHint(), w, 3)) {
                VexoUI.small(ctx, field_22793, l, x, ly, 0xFFB8B6C8);
                ly += 9;
            }
        }

        // Tasten-Konflikte
        int ky = vy + 30;
        List<String> conf = KeyConflicts.find();
        VexoUI.section(ctx, field_22793, x, ky, "\uf11c", "Tasten-Konflikte");
        ky += 15;
        if (conf.isEmpty()) {
            VexoUI.small(ctx, field_22793, "Keine - jede Taste hat nur eine Aufgabe.", x, ky, 0xFF3DDC84);
        } else {
            // Stops before a line would reach bottom, so a long conflict list is cut off rather
            // than drawn past the panel. The fit width is w / 0.75, e.g. 400 for w = 300.
            for (int i = 0; i < conf.size() && ky + 9 < bottom; i++, ky += 10)
                VexoUI.small(ctx, field_22793, VexoUI.fit(field_22793, "\u26A0 " + conf.get(i), Math.round(w / 0.75f)), x, ky, 0xFFFFB86B);
            // The instruction line is only drawn if there is still room below the last conflict.
            if (ky + 9 < bottom)
                VexoUI.small(ctx, field_22793, "\u00c4ndern: Mod-Men\u00fc \u203a Modul \u203a Einstellungen (Rechtsklick auf das Modul).", x, ky + 2, 0xFFB8B6C8);
        }
    }

    private int generalBtnY() {
        // Repeats the drawGeneral arithmetic: body top + 24, connection section at + 58, header +
        // 15, three info rows of 12 each (36), button offset + 4, which gives top + 137. It only
        // holds while session is true and the row counts stay the same.
        return top + 24 + 58 + 15 + 36 + 4;
    }

    /**
     * Label in a fixed 52-pixel column and the value trimmed to the rest; it returns the y of the
     * next row.
     */
    private int infoRow(class_332 ctx, int x, int y, int w, String label, String value, int color) {
        VexoUI.t(ctx, field_22793, label, x, y, 0xFFB8B6C8);
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, value, w - 52), x + 52, y, color);
        return y + 12;
    }

    // --- Shader ---------------------------------------------------------

    /** Integrierte Shader-Verwaltung: Pakete aktivieren/waehlen + per Drag & Drop einspielen. */
    private void drawShaders(class_332 ctx, int x, int y, int w, int mouseX, int mouseY) {
        // Without Iris only a notice is drawn and the panel has no rows, matching clickShaders,
        // which then reports no hit.
        if (!IrisCompat.available()) {
            drawNotice(ctx, "\uE2CA", "Shader werden eingerichtet",
                    "Der Launcher installiert Iris + Sodium automatisch - einmal das Spiel "
                            + "\u00FCber den Launcher neu starten. Danach w\u00E4hlst du hier "
                            + "dein Shaderpaket (auch Taste K) oder ziehst eine .zip einfach ins Fenster.", y + 20);
            return;
        }
        boolean on = IrisCompat.shadersEnabled();
        if (optRow(ctx, x, y, w, "Shader aktiv", on, mouseX, mouseY))
            hoverNote = "Schaltet die Shader ein oder aus (Iris l\u00e4dt neu, das dauert einen Moment).";
        y += 24;

        // aktuelles Paket + verfuegbare Pakete
        String cur = IrisCompat.currentPack();
        VexoUI.small(ctx, field_22793, "Shaderpakete  ·  aktiv: " + (cur.isEmpty() ? "keins" : cur), x, y, 0xFFB8B6C8);
        y += 12;
        var packs = IrisCompat.packs();
        // Number of 18-pixel pack rows that fit above the 24-pixel button strip, at least one.
        // With 10 packs and 4 rows, packScroll is kept within 0 to 6.
        int rows = Math.max(1, (bottom - 24 - y) / 18);
        packScroll = Math.max(0, Math.min(packScroll, Math.max(0, packs.size() - rows)));
        if (packs.isEmpty()) {
            VexoUI.small(ctx, field_22793, "Noch keine Pakete - Shader-.zip einfach hier ins Fenster ziehen (oder \u201EOrdner \u00f6ffnen\u201C).", x, y + 4, 0xFF8A879E);
        }
        for (int i = packScroll; i < packs.size() && i < packScroll + rows; i++) {
            String p = packs.get(i);
            // A pack is marked active only if it is the current pack and shaders are on.
            boolean act = p.equals(cur) && on;
            boolean h = VexoUI.inside(mouseX, mouseY, x, y, w, 16);
            VexoUI.rrect(ctx, x, y, w, 16, 5, act ? 0x447C5CFF : (h ? 0x1EFFFFFF : 0x0CFFFFFF));
            if (act) VexoUI.icon(ctx, field_22793, "\uF00C", x + 9.0f, y + 8.0f, 0.6f, 0xFFFFFFFF);
            // Drops a trailing .zip in any letter case, for display only; the full name is still
            // what gets selected.
            VexoUI.t(ctx, field_22793, VexoUI.fit(field_22793, p.replaceAll("(?i)\\.zip$", ""), w - 26), x + 18, y + 4, act ? 0xFFFFFFFF : 0xFFD6D4E4);
            if (h) hoverNote = act ? "Dieses Paket ist aktiv." : "Klick = dieses Shaderpaket verwenden.";
            y += 18;
        }

        // Aktionen unten
        int by = bottom - 18;
        boolean hoverFolder = VexoUI.inside(mouseX, mouseY, x, by, 110, 16);
        VexoUI.button(ctx, field_22793, x, by, 110, 16, "ORDNER \u00d6FFNEN", "\uf01c", hoverFolder, false, true);
        boolean hoverOptions = VexoUI.inside(mouseX, mouseY, x + 116, by, 130, 16);
        // The options button is drawn with its last flag set to whether shaders are on, and a
        // click on it is ignored while they are off.
        VexoUI.button(ctx, field_22793, x + 116, by, 130, 16, "PAKET-OPTIONEN", "\uf1de", hoverOptions, false, on);
        if (hoverOptions) hoverNote = "Einstellungen des aktiven Shaderpakets (Schatten, Wolken, Qualit\u00e4t ...).";
        if (!shaderNote.isEmpty())
            VexoUI.small(ctx, field_22793, shaderNote, x + 254, by + 5, 0xFF8A879E);
        else
            VexoUI.small(ctx, field_22793, "Tipp: Shader-.zip ins Fenster ziehen = installieren + aktivieren", x + 254, by + 5, 0xFF8A879E);
    }

    /**
     * Rebuilds the drawShaders geometry (toggle row, then pack rows from top + 60, buttons at
     * bottom - 18) and acts on the first hit. It relies on packScroll as clamped by the last draw.
     */
    private boolean clickShaders(double mx, double my) {
        if (!IrisCompat.available()) return false;
        int x = bodyX(), w = bodyW(), y = top + 24;
        if (VexoUI.inside(mx, my, x, y, w, 18)) {
            boolean on = !IrisCompat.shadersEnabled();
            // The note reflects the result of the call, not the requested state.
            shaderNote = IrisCompat.setEnabled(on) ? (on ? "Shader an" : "Shader aus") : "Iris hat abgelehnt";
            return true;
        }
        y += 24 + 12;
        var packs = IrisCompat.packs();
        int rows = Math.max(1, (bottom - 24 - y) / 18);
        for (int i = packScroll; i < packs.size() && i < packScroll + rows; i++, y += 18) {
            if (VexoUI.inside(mx, my, x, y, w, 16)) {
                shaderNote = IrisCompat.selectPack(packs.get(i)) ? "L\u00e4dt ..." : "Konnte nicht wechseln";
                return true;
            }
        }
        int by = bottom - 18;
        if (VexoUI.inside(mx, my, x, by, 110, 16)) { // Ordner im Explorer zeigen
            try {
                // Creates the pack folder first so that opening it has something to show. If
                // either step throws, the folder path is written into the note instead.
                Files.createDirectories(IrisCompat.packDir());
                class_156.method_668().method_60932(IrisCompat.packDir());
            } catch (Exception e) {
                shaderNote = "Ordner: " + IrisCompat.packDir();
            }
            return true;
        }
        if (VexoUI.inside(mx, my, x + 116, by, 130, 16) && IrisCompat.shadersEnabled()) {
            // Iris-Paket-Optionen direkt oeffnen
            Object ps = IrisCompat.packScreen(this, class_437.class);
            if (ps instanceof class_437 s) field_22787.method_1507(s);
            else shaderNote = "Iris-Fenster nicht verf\u00fcgbar";
            return true;
        }
        return false;
    }

    // --- Zugang (Barrierefreiheit) ---------------------------------------
    private static final String[] ACC = {
            "HUD größer", "Hoher Kontrast (Vexo-HUD)", "Untertitel für Geräusche",
            "Blitz-Flackern aus", "Wackeln beim Laufen aus",
            "Schadens-Wackeln aus", "Bildschirm-Verzerrung aus"
    };
    /**
     * Indexed in parallel with ACC, and with the cases of accGet and accFlip.
     */
    private static final String[] ACC_TIPS = {
            "Alle Vexo-HUD-Elemente 25 % bzw. 50 % gr\u00f6\u00dfer (Klick wechselt 100 / 125 / 150 %).",
            "Deckend schwarze Hintergr\u00fcnde mit wei\u00dfem Rand und wei\u00dfer Schrift hinter Vexo-Anzeigen.",
            "Minecraft zeigt unten rechts, welche Ger\u00e4usche wo zu h\u00f6ren sind.",
            "Kein grelles Aufblitzen bei Gewittern.",
            "Die Kamera wippt beim Laufen nicht mehr.",
            "Kein Kamera-Ruck, wenn du Schaden bekommst.",
            "Kein Schwanken bei \u00dcbelkeit und Nether-Portalen."
    };

    private boolean accGet(int i) {
        class_315 o = field_22787.field_1690;
        return switch (i) {
            // Counts as on for any boost above 1.01, so both 125 % and 150 % show the toggle as
            // on.
            case 0 -> GlobalConfig.hudBoost > 1.01f;
            case 1 -> GlobalConfig.highContrast;
            case 2 -> o.method_42443().method_41753();
            case 3 -> o.method_41784().method_41753();
            // Inverted because the row reads "off": the toggle is on when the game option is
            // false.
            case 4 -> !o.method_42448().method_41753();
            // The numeric effects count as switched off when they are at or below 0.001, i.e.
            // effectively zero.
            case 5 -> o.method_48974().method_41753() <= 0.001;
            default -> o.method_42453().method_41753() <= 0.001;
        };
    }

    private void accFlip(int i) {
        class_315 o = field_22787.field_1690;
        switch (i) {
            // HUD-Groesse wechselt 100 -> 125 -> 150 -> 100 %
            case 0 -> {
                // Trace: 1.00 is below 1.2 and becomes 1.25; 1.25 is below 1.4 and becomes 1.50;
                // 1.50 becomes 1.00.
                GlobalConfig.hudBoost = GlobalConfig.hudBoost < 1.2f ? 1.25f
                        : GlobalConfig.hudBoost < 1.4f ? 1.50f : 1.00f;
            }
            case 1 -> GlobalConfig.highContrast = !GlobalConfig.highContrast;
            case 2 -> o.method_42443().method_41748(!o.method_42443().method_41753());
            case 3 -> o.method_41784().method_41748(!o.method_41784().method_41753());
            case 4 -> o.method_42448().method_41748(!o.method_42448().method_41753());
            // Flips by the displayed state: if the effect is currently off it goes back to 1.0,
            // otherwise it goes to 0.0.
            case 5 -> o.method_48974().method_41748(accGet(5) ? 1.0 : 0.0);
            default -> o.method_42453().method_41748(accGet(6) ? 1.0 : 0.0);
        }
        // Runs after every branch, including the two that only touch GlobalConfig, and is followed
        // by the Vexo config save.
        o.method_1640();
        ConfigManager.save();
    }

    private void drawAccess(class_332 ctx, int x, int y, int w, int mouseX, int mouseY) {
        for (int i = 0; i < ACC.length; i++) {
            // The HUD row shows the current percentage, e.g. 1.25 gives "(125 %)".
            String label = i == 0 ? ACC[0] + "  (" + Math.round(GlobalConfig.hudBoost * 100) + " %)" : ACC[i];
            if (optRow(ctx, x, y, w, label, accGet(i), mouseX, mouseY))
                hoverNote = ACC_TIPS[i];
            y += 20;
        }
    }

    /**
     * Same rows as drawAccess: 18 high, 20 apart from top + 24.
     */
    private boolean clickAccess(double mx, double my) {
        int x = bodyX(), w = bodyW(), y = top + 24;
        for (int i = 0; i < ACC.length; i++) {
            if (VexoUI.inside(mx, my, x, y, w, 18)) { accFlip(i); return true; }
            y += 20;
        }
        return false;
    }

    // --- Minecraft ------------------------------------------------------
    private static final String[] MC_BTNS = {"GRAFIK-EINSTELLUNGEN (SODIUM)", "MINECRAFT-OPTIONEN (STEUERUNG, TON ...)"};

    private void drawMinecraft(class_332 ctx, int x, int y, int w, int mouseX, int mouseY) {
        VexoUI.small(ctx, field_22793, "Die Einstellungen von Minecraft selbst - direkt aus dem Vexo-Menü.", x, y, 0xFFB8B6C8);
        y += 14;
        for (int i = 0; i < MC_BTNS.length; i++) {
            boolean h = VexoUI.inside(mouseX, mouseY, x, y, w, 18);
            // bei i==0 landet man (mit installiertem Sodium) im Sodium-Optionsmenue
            VexoUI.button(ctx, field_22793, x, y, w, 18, MC_BTNS[i], i == 0 ? "\uF013" : null, h, i == 0, true);
            y += 22;
        }
    }

    private boolean clickMinecraft(double mx, double my) {
        // Starts 14 below the body top to skip the intro line drawn in drawMinecraft.
        int x = bodyX(), w = bodyW(), y = top + 24 + 14;
        for (int i = 0; i < MC_BTNS.length; i++) {
            if (VexoUI.inside(mx, my, x, y, w, 18)) {
                // Only the first button asks for the Sodium screen. If the result is not a screen,
                // the first button falls back to the built-in screen built from the client and its
                // options, and the second always opens the other built-in options screen.
                Object o = i == 0 ? IrisCompat.sodiumScreen(this, class_437.class) : null;
                field_22787.method_1507(o instanceof class_437 s ? s : (i == 0
                        ? new class_446(this, field_22787, field_22787.field_1690)
                        : new class_429(this, field_22787.field_1690)));
                return true;
            }
            y += 22;
        }
        return false;
    }

    // --------------------------------------------------------------------

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Only button 0 is handled; any other button does nothing here.
        if (button != 0) return false;
        int lx = cx + 4;
        for (int i = 0; i < CATS.length; i++) {
            if (VexoUI.inside(mx, my, lx + 4, top + 8 + i * 24, catW() - 8, 20)) {
                // A category click only changes the selection; the new panel is drawn on the next
                // frame.
                cat = i;
                return true;
            }
        }
        int x = bodyX(), w = bodyW(), y = top + 24;
        switch (cat) {
            case 0 -> {
                int vy = generalBtnY();
                // Both connection buttons only react while canLogin is true, which is also when
                // drawGeneral draws them.
                if (VexoApi.canLogin() && VexoUI.inside(mx, my, x, vy, 110, 16)) {
                    // Any pending delayed sync is reset to run at once, and then a sync is started
                    // directly.
                    VexoApi.syncSoon(0L);
                    VexoApi.sync();
                    return true;
                }
                if (VexoApi.canLogin() && VexoUI.inside(mx, my, x + 116, vy, Math.min(110, w - 116), 16)) {
                    field_22787.method_1507(new BugReportScreen(this));
                    return true;
                }
            }
            case 1 -> {
                if (VexoUI.inside(mx, my, x, y, w, 18)) {
                    GlobalConfig.showIngameOverlay = !GlobalConfig.showIngameOverlay;
                    ConfigManager.save();
                    return true;
                }
                y += 20;
                // Walks the same displayRows list as the draw pass, so the n-th visible row maps
                // to the same id.
                for (int i : displayRows()) {
                    if (VexoUI.inside(mx, my, x, y, w, 18)) { flip(i); return true; }
                    y += 20;
                }
            }
            case 2 -> {
                // Offsets 0, 20, 40 and 60 match the four rows drawn in the Hinweise panel.
                if (VexoUI.inside(mx, my, x, y, w, 18)) {
                    GlobalConfig.friendToasts = !GlobalConfig.friendToasts;
                    ConfigManager.save();
                    return true;
                }
                if (VexoUI.inside(mx, my, x, y + 20, w, 18)) {
                    GlobalConfig.pauseBranding = !GlobalConfig.pauseBranding;
                    ConfigManager.save();
                    return true;
                }
                if (VexoUI.inside(mx, my, x, y + 40, w, 18)) {
                    GlobalConfig.vexoMainMenu = !GlobalConfig.vexoMainMenu;
                    // The main-menu toggle is also copied into VexoMainMenu right away, and
                    // showVanilla is cleared.
                    VexoMainMenu.enabled = GlobalConfig.vexoMainMenu;
                    VexoMainMenu.showVanilla = false;
                    ConfigManager.save();
                    return true;
                }
                if (VexoUI.inside(mx, my, x, y + 60, w, 18)) {
                    GlobalConfig.vexoJoinMessage = !GlobalConfig.vexoJoinMessage;
                    ConfigManager.save();
                    return true;
                }
            }
            case 3 -> {
                return clickShaders(mx, my);
            }
            case CAT_ACCESS -> {
                return clickAccess(mx, my);
            }
            default -> {
                return clickMinecraft(mx, my);
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (cat == 3) {
            // Moves one pack per scroll event whatever the amount: a positive vertical value moves
            // toward the first pack and stops at 0, and a negative one moves down. The upper limit
            // is applied on the next draw.
            packScroll = Math.max(0, packScroll - (int) Math.signum(vertical));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    /** Shader-.zip ins Fenster gezogen -> installieren und zur Shader-Kategorie wechseln. */
    public void method_29638(List<Path> paths) {
        // Each dropped path is offered to the importer. The last one that returns a name is
        // reported, so with two packs where the second fails, the first is named.
        String last = null;
        for (Path p : paths) {
            String name = IrisCompat.importPack(p);
            if (name != null) last = name;
        }
        // If no import succeeds, neither the category nor the note changes.
        if (last != null) {
            cat = 3;
            // The note also says when Iris is not yet available.
            shaderNote = IrisCompat.available() ? "Installiert + aktiv: " + last
                    : "Installiert: " + last + " (Iris fehlt noch)";
            VexoToasts.push(VexoToasts.Kind.SUCCESS, "Shader",
                    last.replaceAll("(?i)\\.zip$", "") + " installiert");
        }
    }
}
