/*
 * Applies nametag effects outside the world, to tab-list names, chat messages and scoreboard
 * lines, each through NametagFx.decorateName. tab and scoreboard check the player's Look for the
 * plus flag, an active style, that place's toggle and showNametagFx. chat instead walks the name
 * map from CosmeticsManager and checks only each style's inChat flag. Every entry point returns
 * its input unchanged when no rule applies or a RuntimeException occurs.
 */
package de.soltazo.vexoclient.nametag;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.NametagStyle;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.cosmetics.CosmeticsManager;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Uebertraegt Nametag-Effekte auf Spielerliste, Chat und Scoreboard, siehe NametagFx.
 */
public final class NametagText {
    private NametagText() {}

    /** Name in der Spielerliste. */
    public static class_2561 tab(class_2561 text, UUID uuid, String displayName) {
        try {
            if (uuid == null || displayName == null) return text;
            CosmeticsManager.Look look = CosmeticsManager.get(uuid);
            NametagStyle nt = look.nametag();
            // Any failed condition returns the original text. Unlike the world nametag,
            // showNametagFx here disables the local player's tab effect too.
            if (!look.plus() || nt == null || !nt.active() || !nt.inTab || !GlobalConfig.showNametagFx) return text;
            return NametagFx.decorateName(text, displayName, nt.fx(), NametagFx.time());
        } catch (RuntimeException e) {
            return text;
        }
    }

    /**
     * Chat: sucht vorgemerkte Namen im Text und veredelt sie.
     */
    public static class_2561 chat(class_2561 message) {
        if (message == null) return null;
        try {
            Map<String, NametagStyle> styled = CosmeticsManager.styledNames();
            if (styled.isEmpty()) return message;
            // contains is tested against the lowercased plain text, so only lowercase keys can
            // match.
            String flat = message.getString().toLowerCase();
            class_2561 out = message;
            // Ueber alle vorgemerkten laufen: Ein Gespraech hat meist mehrere Beteiligte.
            for (Map.Entry<String, NametagStyle> e : styled.entrySet()) {
                NametagStyle nt = e.getValue();
                // Each matching entry decorates the running result, so every styled name in one
                // message is handled.
                if (!nt.inChat || !flat.contains(e.getKey())) continue;
                // time 0: im Chat ohne Animation.
                out = NametagFx.decorateName(out, e.getKey(), nt.fx(), 0f);
            }
            return out;
        } catch (RuntimeException e) {
            VexoClient.LOGGER.debug("Chat-Farben fehlgeschlagen", e);
            return message;
        }
    }

    /**
     * Scoreboard: veredelt den ersten bekannten Spielernamen in der Zeile.
     */
    public static class_5250 scoreboard(class_5250 line) {
        if (line == null) return null;
        try {
            String s = line.getString();
            // Nach Woertern suchen, die ein Spielername sein koennten.
            for (String w : s.split("[^A-Za-z0-9_]+")) {
                // Tokens are runs of letters, digits and underscores, and those under three chars
                // are skipped. Only the first token resolving to a styled player is decorated;
                // later names stay plain.
                if (w.length() < 3) continue;
                UUID uuid = CosmeticsManager.byName(w);
                if (uuid == null) continue;
                CosmeticsManager.Look look = CosmeticsManager.get(uuid);
                NametagStyle nt = look.nametag();
                if (!look.plus() || nt == null || !nt.active() || !nt.inScoreboard || !GlobalConfig.showNametagFx) continue;
                class_2561 t = NametagFx.decorateName(line, w, nt.fx(), NametagFx.time());
                // Returns the result directly when it is already a class_5250; otherwise
                // method_27661 supplies that return type.
                return t instanceof class_5250 m ? m : t.method_27661();
            }
            return line;
        } catch (RuntimeException e) {
            return line;
        }
    }

}
