/*
 * Draws a custom multi-line nametag in place of the vanilla one, and reports through its boolean
 * result whether it did. render gathers the entity's badge, cosmetic style, module labels and
 * profile lines, and returns false when none apply. Otherwise it stacks lines upward at translated
 * heights, drawing each through plain, line, drawIcon or the queue directly. Each helper pushes
 * and pops its own matrix entry, so the upward moves made in render carry from one line to the
 * next. After the first exception, the shared static failed flag turns the renderer off for every
 * later call.
 */
package de.soltazo.vexoclient.nametag;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.CreatorLogo;
import de.soltazo.vexoclient.api.NametagStyle;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.VoiceModule;
import de.soltazo.vexoclient.social.VexoUsers;
import de.soltazo.vexoclient.twitch.Twitch;

import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Zeichnet den Nametag selbst, aber nur, wenn er auch wirklich etwas anzuzeigen hat. Hat er das
 * nicht, wird {@code false} zurueckgegeben, und dann laeuft der normale Minecraft-Nametag.
 */
public final class NametagRenderer {

    private NametagRenderer() {}

    /** Einmal scheitern reicht: dann gilt der normale Nametag einfach fuer alle. */
    private static boolean failed = false;

    /**
     * Returns true only when the whole custom tag was drawn. A false result, whether from a null
     * name field, nothing to show or a caught Throwable, hands drawing back to the vanilla path.
     */
    public static boolean render(class_10055 state, class_4587 matrices, class_11659 queue,
                                 class_12075 camera) {
        // Once failed is set, every later frame stops here. A null field_53337 leaves no name text
        // to build on.
        if (failed || state.field_53337 == null) return false;

        UUID uuid = CosmeticsManager.uuidOf(state.field_53528);
        boolean self = VexoUsers.isSelf(uuid);
        // vexo is always true for the local player, but for other flagged users only when
        // showVexoBadges is on. A null uuid always gives false, so every vexo-only lookup below is
        // skipped for it.
        boolean vexo = uuid != null && (self || (VexoUsers.isVexo(uuid) && GlobalConfig.showVexoBadges));

        CosmeticsManager.Look look = CosmeticsManager.get(uuid);
        NametagStyle nt = look.nametag();
        // plus needs the Look's plus flag and a style. Other players' effects also need
        // showNametagFx, while one's own show regardless. styled and extra both depend on plus, so
        // that config switch hides other players' name effects and extra lines together.
        boolean plus = look.plus() && nt != null && (self || GlobalConfig.showNametagFx);
        boolean styled = plus && nt.active() && nt.inNametag;
        boolean extra = plus && nt.showExtra && !nt.extraText.isEmpty();

        class_2561 rankTag = vexo ? VexoUsers.teamTag(CosmeticsManager.role(uuid)) : null;
        class_2561 name = vexo ? VexoUsers.decorateName(state.field_53337, uuid) : state.field_53337;

        // Das Logo steht als Zeichen \ue000 im Namen. Gibt es eine Textur dafuer, wird das Zeichen
        // im Namen durch Leerraum ersetzt und die Grafik an seiner Stelle gezeichnet.
        String iconPath = vexo ? VexoUsers.icon(uuid) : "";
        // A texture is looked up only for a non-empty path. When one is found, the logo glyph is
        // blanked in the name so that the quad drawn later covers the gap instead of doubling the
        // glyph.
        class_2960 icon = iconPath.isEmpty() ? null : CreatorLogo.texture(iconPath);
        if (icon != null) name = hideLogo(name);

        String desc = vexo ? VexoUsers.desc(uuid) : "";
        String cc = vexo ? VexoUsers.creatorLine(uuid) : "";
        String music = vexo ? VexoUsers.music(uuid) : "";
        String live = vexo ? Twitch.liveLine(uuid, self) : "";
        // These three module labels are computed for every entity, not only vexo users, so an
        // unbadged player still gets the custom tag when any label is non-empty.
        String shield = ModuleManager.SHIELD_STATUS.label(state.field_53528);
        String pops = ModuleManager.TOTEM_POPS.label(state.field_53528);
        String armor = ModuleManager.ENEMY_ARMOR.label(state.field_53528);

        // Nichts Eigenes → normaler Nametag uebernimmt, VexoClient fasst nichts an.
        if (!vexo && !styled && !extra && shield.isEmpty() && pops.isEmpty()
                && armor.isEmpty()) return false;

        // Jeder geoeffnete Matrix-Block muss auch im Fehlerfall wieder geschlossen werden.
        int opened = 0;
        // opened counts the entries pushed in this method, and the catch pops exactly that many so
        // the caller's stack stays balanced.
        try {
            matrices.method_22903();
            opened++;
            // yOff is passed unchanged to every line drawn below as its vertical text offset: -10
            // when field_62758 is set, else 0.
            int yOff = state.field_62758 ? -10 : 0;

            // When field_53525 is present, it is drawn first with the same queue call used for an
            // unstyled name. The stack then moves up one LINE so later lines sit above it.
            if (state.field_53525 != null) {
                queue.method_73482(matrices, state.field_53338, yOff, state.field_53525,
                        !state.field_53334, state.field_61820, state.field_53332, camera);
                matrices.method_46416(0f, LINE, 0f);
            }

            // Extra-Zeile ueber dem Namen, mit derselben Veredelung wie der Name, sofern diese im
            // Nametag aktiv ist.
            float extraScale = extra ? Math.max(0.5f, Math.min(1.5f, nt.extraSize)) * DESC_SCALE : 1f;
            class_2561 extraText = extra ? class_2561.method_43470(nt.extraText) : null;
            // extraFx is "none" unless the name effect is enabled in the nametag, so the extra
            // line's effect follows the name's.
            String extraFx = styled ? nt.fx() : "none";
            // The clamp above keeps extraSize within 0.5 to 1.5 before multiplying by DESC_SCALE,
            // so 2.0 gives 1.2 and 0.3 gives 0.4. The move after drawing is LINE times that scale,
            // so larger text gets proportionally more room.
            if (extra) {
                line(state, matrices, queue, camera, extraText, null, extraFx, extraScale, yOff, 0xFFD6D0EA);
                matrices.method_46416(0f, LINE * extraScale, 0f);
            }

            // Zusatzzeilen ueber dem Namen, verkleinert und enger gesetzt.
            final float D = DESC_SCALE;
            // ABOVE equals LINE times DESC_SCALE (0.25875 × 0.8 = 0.207), so each small line
            // advances by exactly its own scaled height.
            final float ABOVE = 0.207f;
            // Each block draws at the current height and then moves up, so stacking follows code
            // order. Armor is lowest, then pops, shield, music, live, the creator line and the
            // description, with the name drawn above all of them.
            if (!armor.isEmpty()) {
                plain(state, matrices, queue, camera, class_2561.method_43470(armor), D, yOff,
                        ModuleManager.ENEMY_ARMOR.color(armor));
                matrices.method_46416(0f, ABOVE, 0f);
            }
            if (!pops.isEmpty()) {
                plain(state, matrices, queue, camera, class_2561.method_43470(pops), D, yOff, 0xFFFFC83D);
                matrices.method_46416(0f, ABOVE, 0f);
            }
            // Schild-Status in der Farbe, die das Modul dafuer liefert.
            if (!shield.isEmpty()) {
                plain(state, matrices, queue, camera, class_2561.method_43470(shield), D, yOff,
                        ModuleManager.SHIELD_STATUS.labelColor(state.field_53528));
                matrices.method_46416(0f, ABOVE, 0f);
            }
            if (!music.isEmpty()) {
                plain(state, matrices, queue, camera, class_2561.method_43470("♪ " + music), D, yOff, 0xFF6EE7A0);
                matrices.method_46416(0f, ABOVE, 0f);
            }
            if (!live.isEmpty()) {
                plain(state, matrices, queue, camera, class_2561.method_43470(live), D, yOff, 0xFFFF4545);
                matrices.method_46416(0f, ABOVE, 0f);
            }
            if (!cc.isEmpty()) {
                plain(state, matrices, queue, camera, class_2561.method_43470(cc), D, yOff, 0xFFFFC83D);
                matrices.method_46416(0f, ABOVE, 0f);
            }
            if (!desc.isEmpty()) {
                plain(state, matrices, queue, camera, class_2561.method_43470(desc), D, yOff, 0xFFC4C0D6);
                matrices.method_46416(0f, ABOVE, 0f);
            }

            // Name: mit Effekt zeichenweise, sonst wie gewohnt.
            if (styled) {
                // profileName supplies the entity's plain name, so line can limit the effect to
                // that span inside a decorated name that may carry a prefix.
                line(state, matrices, queue, camera, name, profileName(state), nt.fx(), 1f, yOff, 0xFFFFFFFF);
            } else {
                queue.method_73482(matrices, state.field_53338, yOff, name, !state.field_53334,
                        state.field_61820, state.field_53332, camera);
            }

            // Logo-Grafik am Anfang des Namens, ueber dem ausgeblendeten Zeichen.
            if (icon != null) drawIcon(state, matrices, queue, camera, name, yOff, icon);

            // Rang-Zeile als eigene Zeile ueber dem Namen.
            matrices.method_46416(0f, LINE, 0f);
            // The LINE step above runs even without a rank tag, so the voice icon still lands one
            // line over the name. The rank tag itself is drawn at TAG_SCALE.
            if (rankTag != null) {
                plain(state, matrices, queue, camera, rankTag, TAG_SCALE, yOff, 0xFFFFFFFF);
            }

            // Sprachchat-Icon (Font-Zeichen \ue100) ueber dem Namen bzw. der Rang-Zeile.
            if (VoiceModule.headIcon(uuid)) {
                // With a rank tag present, the icon rises a further 0.2199375, which is LINE times
                // TAG_SCALE (0.25875 × 0.85), clearing exactly the rank line's scaled height.
                if (rankTag != null) matrices.method_46416(0f, 0.2199375f, 0f);
                plain(state, matrices, queue, camera, VexoUI.icon("\uE100"), 1.4f, yOff, 0xFF3DDC84);
            }

            // Popping and decrementing together leaves opened at zero, so the catch can never pop
            // this entry a second time.
            matrices.method_22909();
            opened--;
            return true;
        } catch (Throwable t) {
            while (opened-- > 0) matrices.method_22909();
            // The flag turns off the custom tag for every entity in all later frames, and nothing
            // in this class clears it.
            failed = true;
            VexoClient.LOGGER.error("VexoClient-Nametag konnte nicht gezeichnet werden, normaler Nametag wird genutzt", t);
            return false;
        }
    }

    // Abstand zwischen zwei Nametag-Zeilen.
    private static final float LINE = 0.25875f;
    // Massstab fuer Zusatzzeilen und Rang-Zeile.
    private static final float DESC_SCALE = 0.80f;
    /**
     * Used only for the rank line; its product with LINE is the extra lift applied to the voice
     * icon.
     */
    private static final float TAG_SCALE = 0.85f;

    /**
     * Ersetzt das erste Logo-Zeichen \ue000 im Text durch Leerzeichen gleicher Breite. Kommt das
     * Zeichen nicht vor, wird der Text unveraendert zurueckgegeben.
     */
    private static class_2561 hideLogo(class_2561 text) {
        // The gap width is the ratio of the two glyph widths, rounded. A logo 9 wide and a space 4
        // wide give round(2.25) = 2 spaces. The max(1, …) guards keep at least one space and avoid
        // dividing by zero.
        net.minecraft.class_327 tr = net.minecraft.class_310.method_1551().field_1772;
        // So viele Leerzeichen, wie der Breite des Logo-Zeichens entsprechen.
        int spaces = Math.max(1, Math.round(
                tr.method_1727("\uE000") / (float) Math.max(1, tr.method_1727(" "))));
        final String gap = " ".repeat(spaces);

        net.minecraft.class_5250 out = net.minecraft.class_2561.method_43473();
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final. Checking it ensures only the first occurrence across all pieces is
        // replaced.
        boolean[] done = {false};
        text.method_27658((structured, piece) -> {
            if (!done[0] && piece.contains("\uE000")) {
                // replaceFirst takes a regex, so Pattern.quote makes the glyph match literally.
                piece = piece.replaceFirst(java.util.regex.Pattern.quote("\uE000"), gap);
                done[0] = true;
            }
            // Each visited piece is appended with its own style, so colors and formatting survive
            // the rebuild.
            out.method_10852(net.minecraft.class_2561.method_43470(piece).method_10862(structured));
            return java.util.Optional.empty();
        }, net.minecraft.class_2583.field_24360);
        // When no piece held the glyph, the rebuilt copy is discarded and the original returned.
        return done[0] ? out : text;
    }

    /**
     * Zeichnet die Logo-Textur als kleines Quadrat am linken Rand des Namens, leicht vor dem Text.
     */
    private static void drawIcon(class_10055 state, class_4587 matrices,
                                 class_11659 queue, class_12075 camera,
                                 class_2561 name, int yOff, class_2960 tex) {
        // Uses the same translate, rotate and scale as plain, so the quad's units match text
        // units. x0 is the name's left edge at -w/2, and the quad is 8.5 units square: a name 60
        // wide puts it from -30 to -21.5.
        net.minecraft.class_327 tr = net.minecraft.class_310.method_1551().field_1772;
        float w = tr.method_30880(name.method_30937());
        matrices.method_22903();
        class_243 pos = state.field_53338;
        matrices.method_22904(pos.field_1352, pos.field_1351 + 0.5, pos.field_1350);
        matrices.method_22907(camera.field_63081);
        matrices.method_22905(0.025F, -0.025F, 0.025F);

        float x0 = -w / 2f, y0 = yOff - 0.5f, x1 = x0 + 8.5f, y1 = y0 + 8.5f;
        // etwas vor den Namen setzen, damit die Grafik darueber liegt
        float z = -0.02f;
        // Alpha is 128 when field_53334 is set, matching the half-alpha front pass plain uses in
        // that case, and 255 otherwise.
        int c = (state.field_53334 ? 128 : 255) << 24 | 0xFFFFFF;
        int light = 0x00F000F0;

        // Y is negated by the scale, so the larger y1 is the lower edge on screen. That is why y1
        // gets v = 1 and y0 gets v = 0, keeping the texture upright.
        queue.method_73483(matrices, net.minecraft.class_12249.method_76000(tex), (entry, consumer) -> {
            vtx(entry, consumer, x0, y1, z, 0f, 1f, c, light);
            vtx(entry, consumer, x1, y1, z, 1f, 1f, c, light);
            vtx(entry, consumer, x1, y0, z, 1f, 0f, c, light);
            vtx(entry, consumer, x0, y0, z, 0f, 0f, c, light);
        });
        matrices.method_22909();
    }

    private static void vtx(net.minecraft.class_4587.class_4665 entry,
                            net.minecraft.class_4588 consumer, float x, float y, float z,
                            float u, float v, int c, int light) {
        // Writes one vertex in this chained order: position, color, UV, overlay, light, then a
        // normal of (0, 0, -1).
        consumer.method_56824(entry, x, y, z).method_39415(c).method_22913(u, v)
                .method_22922(net.minecraft.class_4608.field_21444).method_60803(light)
                .method_60831(entry, 0f, 0f, -1f);
    }

    /**
     * Ein einfacher Nametag-Text, in einem frei waehlbaren Massstab und mit frei waehlbarer Farbe.
     */
    private static void plain(class_10055 state, class_4587 matrices,
                              class_11659 queue, class_12075 camera,
                              class_2561 text, float scale, int yOff, int color) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_327 tr = mc.field_1772;
        net.minecraft.class_5481 ot = text.method_30937();
        float w = tr.method_30880(ot);
        boolean see = !state.field_53334;
        // bg puts only an alpha byte over black. A value v from method_19343 becomes (int)(v *
        // 255) << 24, so 0.25 gives alpha 63.
        int bg = (int) (mc.field_1690.method_19343(0.25f) * 255f) << 24;
        int light = state.field_61820;
        int lightBack = net.minecraft.class_765.method_62228(light, 2);

        matrices.method_22903();
        class_243 pos = state.field_53338;
        matrices.method_22904(pos.field_1352, pos.field_1351 + 0.5, pos.field_1350);
        matrices.method_22907(camera.field_63081);
        // Scaling by 0.025 × scale with Y negated flips the text upright; at scale 0.8 one text
        // unit is 0.02 world units.
        matrices.method_22905(0.025F * scale, -0.025F * scale, 0.025F * scale);
        float x = -w / 2f;

        // Centering at -w/2 keeps every line symmetric over the entity. This first pass draws only
        // the background box, in a mode chosen by see.
        queue.method_73478(matrices, x, yOff, ot, false,
                see ? net.minecraft.class_327.class_6415.field_33994
                    : net.minecraft.class_327.class_6415.field_33993, light, 0xFFFFFF, bg, 0);
        // When see is true, a half-alpha copy is drawn in the other mode first. Half alpha keeps
        // the color's RGB under a 0x80 top byte: 0xFF3DDC84 becomes 0x803DDC84.
        if (see) queue.method_73478(matrices, x, yOff, ot, false,
                net.minecraft.class_327.class_6415.field_33994, light, 0x80000000 | (color & 0x00FFFFFF), 0, 0);
        // The final pass uses lightBack. It is full color when see is true, and only the
        // half-alpha form when see is false, since the previous pass is then skipped.
        queue.method_73478(matrices, x, yOff, ot, false, net.minecraft.class_327.class_6415.field_33993,
                lightBack, see ? color : 0x80000000 | (color & 0x00FFFFFF), 0, 0);
        matrices.method_22909();
    }

    /**
     * Looks up field_53528 in the loaded world. It returns null when no world is loaded or no
     * entity matches, and line then applies the effect to the whole text.
     */
    private static String profileName(class_10055 state) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1687 == null) return null;
        net.minecraft.class_1297 e = mc.field_1687.method_8469(state.field_53528);
        return e != null ? e.method_5477().getString() : null;
    }

    /**
     * One code point with the style it was visited with, so each glyph can be redrawn on its own.
     */
    private record Cp(int codePoint, net.minecraft.class_2583 style) {}

    /**
     * Zeichnet den Text Zeichen fuer Zeichen, damit jedes Zeichen seinen eigenen Effekt bekommt.
     */
    private static void line(class_10055 state, class_4587 matrices,
                             class_11659 queue, class_12075 camera, class_2561 name,
                             String declared, String fx, float scale, int yOff, int baseColor) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_327 tr = mc.field_1772;

        java.util.List<Cp> cps = new java.util.ArrayList<>();
        // The flattened text is collected first, so the loop below can index glyphs and size the
        // effect span.
        name.method_30937().accept((idx, st, cp) -> {
            cps.add(new Cp(cp, st));
            return true;
        });

        // Nur den Namen veredeln, nicht ein fuehrendes "[MVP+]" oder den Rang.
        StringBuilder whole = new StringBuilder();
        for (Cp c : cps) whole.appendCodePoint(c.codePoint());
        int from = 0, to = cps.size();
        if (declared != null && !declared.isEmpty()) {
            int s = whole.indexOf(declared);
            // The span is narrowed only when the declared name is found and the text has no
            // surrogate pairs. indexOf returns a char index while cps is indexed by code point,
            // and the two match only if every code point is one char. For "[MVP+] Steve" with
            // declared "Steve", from = 7 and to = 12.
            if (s >= 0 && whole.codePointCount(0, whole.length()) == whole.length()) {
                from = s;
                to = s + declared.length();
            }
        }
        // n is the span length handed to the effect, kept at least 1 so it is never zero.
        int n = Math.max(1, to - from);

        // total is the full styled width; starting x at -total/2 centers the glyph-by-glyph run
        // the same way plain centers a line.
        float total = tr.method_27527().method_27488(name);
        boolean see = !state.field_53334;
        int bg = (int) (mc.field_1690.method_19343(0.25f) * 255f) << 24;
        int light = state.field_61820;
        int lightBack = net.minecraft.class_765.method_62228(light, 2);
        float t = NametagFx.time();

        matrices.method_22903();
        class_243 pos = state.field_53338;
        matrices.method_22904(pos.field_1352, pos.field_1351 + 0.5, pos.field_1350);
        matrices.method_22907(camera.field_63081);
        matrices.method_22905(0.025F * scale, -0.025F * scale, 0.025F * scale);
        float x = -total / 2f;
        float y = yOff;

        // Hintergrund fuer den ganzen Text.
        queue.method_73478(matrices, x, y, name.method_30937(), false,
                see ? net.minecraft.class_327.class_6415.field_33994
                    : net.minecraft.class_327.class_6415.field_33993, light, 0xFFFFFF, bg, 0);

        NametagFx.Glyph g = new NametagFx.Glyph();
        // x advances by each glyph's width. Every glyph gets its own push and pop, so one glyph's
        // transforms never leak into the next.
        for (int i = 0; i < cps.size(); i++) {
            Cp cp = cps.get(i);
            net.minecraft.class_2583 st = cp.style();
            // A glyph's own style color wins over baseColor, and OR-ing 0xFF000000 forces it
            // opaque.
            int own = st.method_10973() != null ? st.method_10973().method_27716() | 0xFF000000
                                                : baseColor;
            // Das Zeichen ohne eigene Farbe, die Farbe kommt aus dem Effekt.
            net.minecraft.class_2583 styleNoColor = st.method_27703((net.minecraft.class_5251) null);
            // The style's color is stripped so that only the color passed to the draw calls shows.
            net.minecraft.class_5481 ch = net.minecraft.class_5481.method_30741(cp.codePoint(), styleNoColor);
            float adv = tr.method_27527().method_30875(ch);

            // Glyphs outside [from, to) get an identity state with their own color, so a rank
            // prefix stays plain. Inside the span, the effect index starts at 0 on the name's
            // first letter.
            boolean inFx = i >= from && i < to;
            if (inFx) NametagFx.compute(fx, i - from, n, t, own, g);
            else {
                g.chroma = 0f; g.shear = 0f; g.rot = 0f; g.dy = 0f; g.dx = 0f;
                g.sx = 1f; g.sy = 1f; g.color = own; g.outline = 0;
            }

            // Drehung und Skalierung greifen um die Mitte des Zeichens.
            matrices.method_22903();
            // The glyph is moved to its center (half its advance across, 4 units down, plus the
            // effect's dx and dy). Rotation, scale and shear are applied there, and the later
            // translate undoes the centering, so every transform pivots on the glyph's center.
            matrices.method_46416(x + adv / 2f + g.dx, y + 4f + g.dy, 0f);
            if (g.rot != 0f) matrices.method_22907(class_7833.field_40718.rotation(g.rot));
            if (g.sx != 1f || g.sy != 1f) matrices.method_22905(g.sx, g.sy, 1f);
            if (g.shear != 0f) {
                // Scherung: der Versatz waechst mit der Hoehe.
                matrices.method_23760().method_23761().mul(new org.joml.Matrix4f(
                        1f, 0f, 0f, 0f,
                        g.shear, 1f, 0f, 0f,
                        0f, 0f, 1f, 0f,
                        0f, 0f, 0f, 1f));
            }
            matrices.method_46416(-adv / 2f, -4f, 0f);

            // Durch Bloecke hindurch halbe Deckkraft.
            int alpha = (g.color >>> 24) & 0xFF;
            // dim keeps the RGB and rescales alpha to about half: 255 becomes 128, and 200 becomes
            // 100.
            int dim = (alpha * 128 / 255) << 24 | (g.color & 0x00FFFFFF);
            if (see) queue.method_73478(matrices, 0, 0, ch, false,
                    net.minecraft.class_327.class_6415.field_33994, light, dim, 0, 0);
            int rubble = see ? g.color : dim;
            // For chroma, red and cyan copies are drawn shifted left and right by g.chroma at 70%
            // of the glyph's alpha, before the main glyph.
            if (g.chroma != 0f) {
                int red = 0xFFFF3B3B, cyan = 0xFF3BE8FF;
                queue.method_73478(matrices, -g.chroma, 0, ch, false,
                        net.minecraft.class_327.class_6415.field_33993,
                        lightBack, NametagFx.withAlpha(red, alpha / 255f * 0.7f), 0, 0);
                queue.method_73478(matrices, g.chroma, 0, ch, false,
                        net.minecraft.class_327.class_6415.field_33993,
                        lightBack, NametagFx.withAlpha(cyan, alpha / 255f * 0.7f), 0, 0);
            }
            // The main glyph is drawn last and alone carries the effect's outline value.
            queue.method_73478(matrices, 0, 0, ch, false, net.minecraft.class_327.class_6415.field_33993,
                    lightBack, rubble, 0, g.outline);
            matrices.method_22909();

            x += adv;
        }
        matrices.method_22909();
    }
}
