// Stand-in for Fabric API (not served): the widgets of a screen as a list; adding to it adds a
// drawn, clickable child to the screen, removing takes it away.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {
    }

    public static List<class_339> getButtons(class_437 screen) {
        return new AbstractList<>() {
            private List<class_339> widgets() {
                List<class_339> out = new ArrayList<>();
                for (class_364 e : screen.method_25396()) if (e instanceof class_339 w) out.add(w);
                return out;
            }

            @Override
            public class_339 get(int index) {
                return widgets().get(index);
            }

            @Override
            public int size() {
                return widgets().size();
            }

            @Override
            public void add(int index, class_339 widget) {
                // The index is ignored and the widget goes to the end, while Fabric API's list
                // inserts it at the index.
                screen.method_37063(widget);
            }

            @Override
            public class_339 remove(int index) {
                class_339 w = get(index);
                screen.method_37066(w);
                return w;
            }
        };
    }
}
