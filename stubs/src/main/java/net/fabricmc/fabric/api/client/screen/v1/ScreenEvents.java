// Stand-in for Fabric API (not served): told after a screen was initialised, and, per screen,
// before and after it is drawn and when it is removed. A screen's own events start empty each
// time it is initialised.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    /**
     * Fabric API also has BEFORE_INIT and per-screen tick events, which do not exist here.
     */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(list -> (client, screen, w, h) -> {
        for (AfterInit a : list) a.afterInit(client, screen, w, h);
    });

    private static final Map<class_437, PerScreen> SCREENS = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static Event<BeforeRender> beforeRender(class_437 screen) {
        return of(screen).before;
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return of(screen).after;
    }

    public static Event<Remove> remove(class_437 screen) {
        return of(screen).remove;
    }

    /** Drops the screen's own listeners; the screen calls this before each init. */
    public static void reset(class_437 screen) {
        SCREENS.remove(screen);
    }

    private static synchronized PerScreen of(class_437 screen) {
        return SCREENS.computeIfAbsent(screen, s -> new PerScreen());
    }

    private static final class PerScreen {
        final Event<BeforeRender> before = new Event<>(list -> (s, ctx, mx, my, delta) -> {
            for (BeforeRender b : list) b.beforeRender(s, ctx, mx, my, delta);
        });
        final Event<AfterRender> after = new Event<>(list -> (s, ctx, mx, my, delta) -> {
            for (AfterRender a : list) a.afterRender(s, ctx, mx, my, delta);
        });
        final Event<Remove> remove = new Event<>(list -> s -> {
            for (Remove r : list) r.onRemove(s);
        });
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface BeforeRender {
        void beforeRender(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta);
    }

    public interface AfterRender {
        void afterRender(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta);
    }

    public interface Remove {
        void onRemove(class_437 screen);
    }
}
