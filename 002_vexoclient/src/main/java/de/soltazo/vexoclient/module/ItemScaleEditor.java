package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.ItemScaleScreen;

import net.minecraft.class_310;

/**
 * Der Editor fuer {@link ItemScale} als Aktions-Modul: oeffnet den Screen,
 * in dem einzelne Items mit Live-Vorschau eingestellt werden.
 */
public final class ItemScaleEditor extends FeatureModule {
    ItemScaleEditor() {
        super("itemscaleeditor", "Item-Größe: Editor");
    }

    @Override
    public boolean isAction() {
        return true;
    }

    @Override
    public void act(class_310 mc) {
        // The screen open at this moment is handed to ItemScaleScreen.
        mc.method_1507(new ItemScaleScreen(mc.field_1755));
    }
}
