package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** PlayerListHud: the server's player list, shown at the top while the player-list key (Tab) is held. */
public class class_355 {
    private final class_310 client;

    public class_355(class_310 client) {
        this.client = client;
    }

    /** getPlayerName: the entry's profile name */
    public class_2561 method_1918(class_640 entry) {
        // Only the plain profile name is given here; the game's method prefers the entry's display
        // name, adds team prefix and colour, and greys out spectators.
        return class_2561.method_43470(entry.method_2966().name());
    }

    /** render: one row per player under the top edge; alone in a single-player world there is no list */
    public void standinRender(class_332 ctx) {
        class_634 handler = client.method_1562();
        if (handler == null || !client.field_1690.field_1907.method_1434()) return;
        Collection<class_640> players = handler.method_2880();
        if (client.method_1542() && players.size() <= 1) return;
        class_327 font = client.field_1772;
        List<class_2561> names = new ArrayList<>();
        int w = 0;
        for (class_640 p : players) {
            class_2561 n = method_1918(p);
            names.add(n);
            w = Math.max(w, font.method_27525(n));
        }
        int x = ctx.method_51421() / 2 - w / 2 - 2, y = 10;
        ctx.method_25294(x - 1, y - 1, x + w + 5, y + names.size() * 9, 0x80000000);
        for (class_2561 n : names) {
            ctx.method_25294(x, y, x + w + 4, y + 8, 0x20FFFFFF);
            ctx.method_51439(font, n, x + 2, y, 0xFFFFFFFF, true);
            y += 9;
        }
    }
}
