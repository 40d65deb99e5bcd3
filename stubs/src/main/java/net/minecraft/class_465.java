package net.minecraft;

import java.util.Optional;

import org.lwjgl.glfw.GLFW;

/**
 * HandledScreen: a screen over a screen handler: a grey panel with the handler's slots and their stacks, the titles,
 * the stack on the cursor and the hovered stack's name. Clicks on slots go through the interaction manager.
 */
public class class_465<T extends class_1703> extends class_437 {
    /** x: the panel's left edge */
    public int field_2776;
    /** y: the panel's top edge */
    public int field_2800;
    /** backgroundWidth */
    public int field_2792 = 176;
    /** backgroundHeight */
    public int field_2779 = 166;
    /** titleX */
    public int field_25267 = 8;
    /** titleY */
    public int field_25268 = 6;
    /** playerInventoryTitleX */
    public int field_25269 = 8;
    /** playerInventoryTitleY */
    public int field_25270;
    /** playerInventoryTitle */
    public class_2561 field_29347;
    /** focusedSlot: the slot under the mouse */
    public class_1735 field_2787;

    protected final T handler;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.handler = handler;
        this.field_29347 = inventory.method_5476();
        this.field_25270 = field_2779 - 94;
    }

    /** the screen the game opens for a handler a block entity made */
    static class_465<?> standinScreenFor(class_1703 handler, class_1661 inventory, class_2561 title) {
        // Only anvils get their own screen class here; every other handler gets this plain class
        // with its height or title moved, where the game builds whatever screen is registered for
        // the handler's type.
        if (handler instanceof class_1706 anvil) return new class_471(anvil, inventory, title);
        class_465<?> s = new class_465<>(handler, inventory, title);
        if (handler instanceof class_1707 g) s.field_2779 = 114 + g.method_17388() * 18;
        else if (handler instanceof class_1722) s.field_2779 = 133;
        s.field_25270 = s.field_2779 - 94;
        if (handler instanceof class_1716) s.field_25267 = (s.field_2792 - 100) / 2;
        return s;
    }

    /** getScreenHandler */
    public T method_17577() { return handler; }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_2389(ctx, delta, mouseX, mouseY);
        super.method_25394(ctx, mouseX, mouseY, delta);
        field_2787 = method_64240(mouseX, mouseY);
        for (class_1735 slot : handler.field_7761) {
            int sx = field_2776 + slot.field_7873, sy = field_2800 + slot.field_7872;
            ctx.method_25294(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF8B8B8B);
            ctx.method_25294(sx, sy, sx + 16, sy + 16, 0xFF9F9F9F);
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960()) {
                ctx.method_51427(stack, sx, sy);
                ctx.method_51431(field_22793, stack, sx, sy);
            }
            if (slot == field_2787) ctx.method_25294(sx, sy, sx + 16, sy + 16, 0x80FFFFFF);
        }
        method_2388(ctx, mouseX, mouseY);
        class_1799 cursor = handler.method_34255();
        if (!cursor.method_7960()) {
            ctx.method_51427(cursor, mouseX - 8, mouseY - 8);
            ctx.method_51431(field_22793, cursor, mouseX - 8, mouseY - 8);
        } else if (field_2787 != null && field_2787.method_7681()) {
            ctx.method_64038(field_22793, field_2787.method_7677().method_7950(new class_1792.class_9635() { }, field_22787.field_1724,
                    class_1836.field_41070), Optional.empty(), mouseX, mouseY);
        }
    }

    /** drawBackground: the panel */
    protected void method_2389(class_332 ctx, float delta, int mouseX, int mouseY) {
        ctx.method_25294(field_2776 - 1, field_2800 - 1, field_2776 + field_2792 + 1, field_2800 + field_2779 + 1, 0xFF000000);
        ctx.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, 0xFFC6C6C6);
    }

    /** drawForeground: the titles */
    protected void method_2388(class_332 ctx, int mouseX, int mouseY) {
        ctx.method_51439(field_22793, method_25440(), field_2776 + field_25267, field_2800 + field_25268, 0xFF404040, false);
        ctx.method_51439(field_22793, field_29347, field_2776 + field_25269, field_2800 + field_25270, 0xFF404040, false);
    }

    /** getSlotAt */
    protected class_1735 method_64240(double mouseX, double mouseY) {
        for (class_1735 slot : handler.field_7761) {
            double sx = mouseX - field_2776 - slot.field_7873, sy = mouseY - field_2800 - slot.field_7872;
            if (sx >= -1 && sx < 17 && sy >= -1 && sy < 17) return slot;
        }
        return null;
    }

    /** onMouseClick: a click on a slot (or -999 outside) through the interaction manager */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 action) {
        if (field_22787.field_1761 == null || field_22787.field_1724 == null) return;
        field_22787.field_1761.method_2906(handler.field_7763, slot != null ? slot.field_7874 : slotId, button, action, field_22787.field_1724);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) return true;
        double mx = click.comp_4798(), my = click.comp_4799();
        int button = click.method_74245();
        // Unlike the game, this never starts quick-craft dragging of the cursor stack over several
        // slots, and only mouse button 2 clones, not the pick-block key binding.
        class_1735 slot = method_64240(mx, my);
        boolean outside = mx < field_2776 || my < field_2800 || mx >= field_2776 + field_2792 || my >= field_2800 + field_2779;
        if (slot == null) {
            if (outside && (button == 0 || button == 1)) method_2383(null, -999, button, class_1713.field_7790);
            return !outside || !handler.method_34255().method_7960();
        }
        if (button == 2) {
            if (field_22787.field_1724 != null && field_22787.field_1724.method_68878()) method_2383(slot, -1, 2, class_1713.field_7796);
        } else if (doubled && button == 0 && !handler.method_34255().method_7960()) {
            method_2383(slot, -1, 0, class_1713.field_7793);
        } else {
            method_2383(slot, -1, button, field_22787.method_74187() ? class_1713.field_7794 : class_1713.field_7790);
        }
        return true;
    }

    /** keyPressed: E closes; 1-9 and F swap the hovered slot with the hotbar or offhand; Q throws (with Ctrl the stack) */
    @Override
    public boolean method_25404(class_11908 input) {
        if (super.method_25404(input)) return true;
        int key = input.comp_4795();
        // E, 1 to 9, F and Q are fixed keys here, where the game checks the player's inventory,
        // hotbar, swap-hands and drop key bindings.
        if (key == GLFW.GLFW_KEY_E) {
            method_25419();
            return true;
        }
        if (field_2787 == null) return false;
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            method_2383(field_2787, -1, key - GLFW.GLFW_KEY_1, class_1713.field_7791);
            return true;
        }
        if (key == GLFW.GLFW_KEY_F) {
            method_2383(field_2787, -1, 40, class_1713.field_7791);
            return true;
        }
        if (key == GLFW.GLFW_KEY_Q && handler.method_34255().method_7960()) {
            method_2383(field_2787, -1, input.standinCtrl() ? 1 : 0, class_1713.field_7795);
            return true;
        }
        return false;
    }

    /** close: the player closes the handler, which closes the screen */
    @Override
    public void method_25419() {
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
        else super.method_25419();
    }
}
