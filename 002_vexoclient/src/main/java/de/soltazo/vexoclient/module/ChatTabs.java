package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_3417;
import net.minecraft.class_408;
import net.minecraft.class_4185;

/**
 * Chat-Tabs.
 *
 * JEDE Zeile bekommt beim Ankommen ihre Kategorie gestempelt und wandert in einen
 * eigenen Speicher. Die Reiter zählen ungelesene Zeilen; ein Klick räumt den Chat
 * auf und spielt die gespeicherten Zeilen passend zum Reiter nach.
 */
public final class ChatTabs extends FeatureModule {

    /**
     * Index i matches bit 1 << i in category: Alle=1, Server=2, Privat=4, Vexo=8, Erwähnt=16.
     */
    public static final String[] TABS = {"Alle", "Server", "Privat", "Vexo", "Erwähnt"};

    private static final Pattern PRIVATE = Pattern.compile(
            "(?i)(whispers to you|you whisper|flüstert dir|flüstert zu dir|du flüsterst"
          + "|\\bmsg\\b|\\[pm\\]|\\[privat|\\[me ?->|-> ?(me|mir)\\]|\\bfrom \\w{3,16}:|\\bto \\w{3,16}:|von \\w{3,16}:|an \\w{3,16}:)");
    /**
     * Anchored at the start and allows a leading timestamp such as "[14:05] " or "[14:05:09] ".
     * For example, "[14:05] [Party] hi" matches.
     */
    private static final Pattern VEXO = Pattern.compile(
            "(?i)^\\s*(\\[\\d{1,2}:\\d{2}(:\\d{2})?]\\s*)?\\[(party|vexo|vexoclient|twitch|freunde?|team)]");

    /**
     * The oldest entry is removed first once there are more than 400.
     */
    private static final int MAX = 400;

    private static ChatTabs instance;

    /** {@code [Component, Kategorien, millis]}. */
    private static final List<Object[]> STORE = new ArrayList<>();

    private static class_338 chat;

    /** Gesetzt während des eigenen Nachspielens; solche Zeilen werden nicht erneut gespeichert. */
    public static volatile boolean replaying;

    private static int tab;
    /**
     * Index 0 is never counted, because record starts at 1.
     */
    private static final int[] unread = new int[TABS.length];
    private static boolean rebuild;
    private static long nextRebuild;

    private boolean mentionSound = true;

    ChatTabs() {
        super("chattabs", "Chat-Tabs");
        instance = this;
        addSetting(Setting.toggle("sound", "Ton bei Privatnachricht", () -> mentionSound, v -> mentionSound = v));
    }

    private static boolean on() { return instance != null && instance.enabled; }

    /** Kategorie als Bitmaske: Bit 0 immer, dazu Privat/Vexo/Server/Erwähnt. */
    private static int category(String plain, String me) {
        // Examples: "hello" gives 1|2=3, "[Party] hi" gives 1|8=9, and a private line containing
        // the player name gives 1|4|16=21.
        int bits = 1;
        boolean priv = PRIVATE.matcher(plain).find();
        boolean vexo = VEXO.matcher(plain).find();
        if (priv)      bits |= 4;
        if (vexo)      bits |= 8;
        if (!priv && !vexo) bits |= 2;
        // Plain substring match with no word boundaries. Names under 3 characters never count as a
        // mention.
        if (me != null && me.length() >= 3
                && plain.toLowerCase(Locale.ROOT).contains(me.toLowerCase(Locale.ROOT))) bits |= 16;
        return bits;
    }

    /** Schreibt eine einfache Textzeile in den zuletzt bekannten Chat. */
    public static void printPlain(String s) {
        class_338 c = chat;
        if (c != null) c.method_1812(class_2561.method_43470(s));
    }

    public static void record(class_338 c, class_2561 decorated, String plain, int count) {
        // Stored even when the module is off or replaying, so printPlain and rebuilds use the
        // latest chat.
        chat = c;                       // für das spätere Nachspielen gemerkt
        // Without this check, every rebuild would store the replayed lines again.
        if (replaying || !on()) return;

        class_310 mc = class_310.method_1551();
        String me = mc.field_1724 == null ? null : mc.field_1724.method_5477().getString();
        int bits = category(plain, me);

        synchronized (STORE) {
            // A merged repeat (count 2 and up) replaces the line it repeats, as in the chat.
            if (count > 1 && !STORE.isEmpty()) STORE.remove(STORE.size() - 1);
            STORE.add(new Object[]{decorated, bits, System.currentTimeMillis()});
            while (STORE.size() > MAX) STORE.remove(0);
        }

        for (int i = 1; i < TABS.length; i++) {
            // The selected tab never collects unread counts, and a merged repeat is no new line.
            if (i != tab && count <= 1 && (bits & (1 << i)) != 0) unread[i]++;
        }

        // Die Zeile steht schon im Chat, passt aber nicht zum gewählten Reiter — neu aufbauen.
        if (tab != 0 && (bits & (1 << tab)) == 0) rebuild = true;

        // Plays for every private line, whatever tab is selected.
        if ((bits & 4) != 0 && instance.mentionSound && mc.field_1724 != null) {
            mc.field_1724.method_5783(class_3417.field_14627, 0.4f, 1.6f);
        }
    }

    private static void select(int t) {
        tab = t;
        unread[t] = 0;
        rebuild = true;
        // Resets the throttle so a click rebuilds on the next tick.
        nextRebuild = 0;
    }

    private static void doRebuild() {
        class_338 c = chat;
        if (c == null) return;

        // Filters under the lock but replays outside it.
        List<Object[]> show = new ArrayList<>();
        synchronized (STORE) {
            for (Object[] e : STORE) {
                if (tab != 0 && (((int) e[1]) & (1 << tab)) == 0) continue;
                show.add(e);
            }
        }
        // Lines replayed here pass through record again. The flag makes record ignore them, and
        // finally clears it even on failure.
        replaying = true;
        try {
            c.method_1808(false);
            for (Object[] e : show) c.method_1812((class_2561) e[0]);
        } finally {
            replaying = false;
        }
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled) {
            // Beim Ausschalten zurück auf „Alle", sonst bliebe die gefilterte Ansicht stehen.
            if (tab != 0) { select(0); doRebuild(); }
            return;
        }
        long now = System.currentTimeMillis();
        // A rebuild requested within 250 ms stays pending until the next allowed tick.
        if (rebuild && now >= nextRebuild) {
            rebuild = false;
            // Höchstens alle 250 ms neu aufbauen.
            nextRebuild = now + 250;
            doRebuild();
        }
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!nowEnabled && tab != 0) { select(0); doRebuild(); }
    }

    private static String label(int i) {
        return (i == tab ? "\u25CF " : "") + TABS[i]
                + (unread[i] > 0 && i != tab ? " (" + unread[i] + ")" : "");
    }

    // ---- Knopfleiste am Chat ----------------------------------------------------
    public static void registerHooks() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!on() || !(screen instanceof class_408)) return;

            int x = 2, y = h - 28;
            List<class_4185> buttons = new ArrayList<>();
            for (int i = 0; i < TABS.length; i++) {
                // A copy of i for the lambda, which needs an effectively final value.
                int idx = i;
                String label = label(i);
                int bw = Math.max(36, client.field_1772.method_1727(label) + 14);
                var b = class_4185.method_46430(class_2561.method_43470(label), btn -> {
                            select(idx);
                            // Relabels every button, because the marker and unread counts change
                            // on a click. Otherwise labels only refresh when the screen is built.
                            for (int k = 0; k < buttons.size(); k++) {
                                buttons.get(k).method_25355(class_2561.method_43470(label(k)));
                            }
                        })
                        .method_46434(x, y, bw, 12).method_46431();
                buttons.add(b);
                Screens.getButtons(screen).add(b);
                x += bw + 2;
            }
        });
    }
}
