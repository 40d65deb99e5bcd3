/*
 * Keeps the game's click handling but none of its syncing of slots and cursor to the client, nor
 * its listeners.
 */
package net.minecraft;

/**
 * ScreenHandler: the slots of an open screen and the stack on the cursor; clicks move stacks between the slots as
 * the game does (pick up, place, shift-click, swap with the hotbar, throw, clone, gather).
 */
public abstract class class_1703 {
    private static int lastSyncId;

    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    /** syncId */
    public final int field_7763;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    /** the next id for an opened container (1 to 100, as the server counts) */
    static int standinNextSyncId() {
        lastSyncId = lastSyncId % 100 + 1;
        return lastSyncId;
    }

    /** addSlot */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** the player's 27 main slots and below them the hotbar, from the given corner */
    protected void standinAddPlayerSlots(class_1661 inv, int left, int top) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) method_7621(new class_1735(inv, c + r * 9 + 9, left + c * 18, top + r * 18));
        }
        for (int c = 0; c < 9; c++) method_7621(new class_1735(inv, c, left + c * 18, top + 58));
    }

    /** getSlot */
    public class_1735 method_7611(int index) { return field_7761.get(index); }
    /** getCursorStack */
    public class_1799 method_34255() { return cursor; }

    /** quickMove: moves the slot's stack to the other part of the screen; returns a copy of what was there, or EMPTY */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** onClosed: the cursor stack goes back to the player */
    public void method_7595(class_1657 player) {
        // The cursor stack always goes to the inventory here; the game drops it instead when the
        // player is dead or has disconnected.
        if (!cursor.method_7960()) player.method_31548().method_7398(cursor);
        cursor = class_1799.field_8037;
    }

    /** dropInventory: every stack of the inventory goes back to the player */
    protected void method_7607(class_1657 player, class_1263 inventory) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            // Likewise every stack is offered to the inventory even for a dead player, whom the
            // game makes drop the items instead.
            if (!inventory.method_5438(i).method_7960()) player.method_31548().method_7398(inventory.method_5441(i));
        }
    }

    /** quickMove of a container whose first slots (count) are the container and the rest the player's */
    protected class_1799 standinQuickMove(int index, int containerSize) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 s = slot.method_7677();
        class_1799 result = s.method_7972();
        if (index < containerSize ? !method_7616(s, containerSize, field_7761.size(), true) : !method_7616(s, 0, containerSize, false)) {
            return class_1799.field_8037;
        }
        if (s.method_7960()) slot.method_48931(class_1799.field_8037);
        else slot.method_7668();
        return result;
    }

    /** insertItem: into the slots start..end-1, first onto equal stacks, then into the first empty slot */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        if (stack.method_7946()) {
            for (int i = fromLast ? end - 1 : start; !stack.method_7960() && (fromLast ? i >= start : i < end); i += fromLast ? -1 : 1) {
                class_1735 slot = field_7761.get(i);
                class_1799 s = slot.method_7677();
                if (s.method_7960() || !class_1799.method_31577(stack, s)) continue;
                int max = slot.method_7676(s);
                int move = Math.min(stack.method_7947(), max - s.method_7947());
                if (move > 0) {
                    stack.method_7934(move);
                    s.method_7933(move);
                    slot.method_7668();
                    moved = true;
                }
            }
        }
        for (int i = fromLast ? end - 1 : start; !stack.method_7960() && (fromLast ? i >= start : i < end); i += fromLast ? -1 : 1) {
            class_1735 slot = field_7761.get(i);
            if (slot.method_7681() || !slot.method_7680(stack)) continue;
            slot.method_48931(stack.method_7971(Math.min(stack.method_7947(), slot.method_7676(stack))));
            slot.method_7668();
            moved = true;
            break;
        }
        return moved;
    }

    /** onSlotClick: slot -999 is outside the window (drops the cursor stack) */
    public void method_7593(int slotIndex, int button, class_1713 action, class_1657 player) {
        class_1661 inv = player.method_31548();
        if (action == class_1713.field_7790 && slotIndex == -999) {
            if (!cursor.method_7960() && (button == 0 || button == 1)) {
                player.method_7328(button == 0 ? cursor : cursor.method_7971(1), true);
                if (button == 0) cursor = class_1799.field_8037;
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 s = slot.method_7677();
        switch (action) {
            case field_7790 -> pickup(slot, s, button, player);
            case field_7794 -> {
                if (!slot.method_7674(player)) return;
                class_1799 moved = method_7601(player, slotIndex);
                while (!moved.method_7960() && slot.method_7677().method_7909() == moved.method_7909()) moved = method_7601(player, slotIndex);
            }
            case field_7791 -> {
                if (button != 40 && (button < 0 || button > 8)) return;
                class_1799 hot = inv.method_5438(button);
                if (hot.method_7960() && s.method_7960()) return;
                if (hot.method_7960()) {
                    if (!slot.method_7674(player)) return;
                    inv.method_5447(button, s);
                    slot.method_48931(class_1799.field_8037);
                    slot.method_7667(player, s);
                } else if (s.method_7960()) {
                    if (!slot.method_7680(hot)) return;
                    int max = slot.method_7676(hot);
                    if (hot.method_7947() > max) slot.method_48931(hot.method_7971(max));
                    else {
                        inv.method_5447(button, class_1799.field_8037);
                        slot.method_48931(hot);
                    }
                } else if (slot.method_7674(player) && slot.method_7680(hot)) {
                    int max = slot.method_7676(hot);
                    if (hot.method_7947() > max) {
                        slot.method_48931(hot.method_7971(max));
                        slot.method_7667(player, s);
                        inv.method_7398(s);
                    } else {
                        inv.method_5447(button, s);
                        slot.method_48931(hot);
                        slot.method_7667(player, s);
                    }
                }
            }
            case field_7796 -> {
                if (player.method_68878() && cursor.method_7960() && !s.method_7960()) cursor = s.method_46651(s.method_7914());
            }
            case field_7795 -> {
                if (!cursor.method_7960() || s.method_7960() || !slot.method_7674(player)) return;
                class_1799 out = slot.method_7671(button == 0 ? 1 : s.method_7947());
                slot.method_7667(player, out);
                player.method_7328(out, true);
            }
            case field_7793 -> {
                if (cursor.method_7960() || slot.method_7681() && slot.method_7674(player)) return;
                int start = button == 0 ? 0 : field_7761.size() - 1, step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < field_7761.size() && cursor.method_7947() < cursor.method_7914(); i += step) {
                        class_1735 other = field_7761.get(i);
                        class_1799 o = other.method_7677();
                        if (o.method_7960() || !class_1799.method_31577(o, cursor) || !other.method_7674(player)) continue;
                        if (pass == 0 && o.method_7947() == o.method_7914()) continue;
                        class_1799 taken = other.method_7671(Math.min(cursor.method_7914() - cursor.method_7947(), o.method_7947()));
                        other.method_7667(player, taken);
                        cursor.method_7933(taken.method_7947());
                    }
                }
            }
            // Dragging a stack across several slots (the quick-craft action) does nothing here,
            // unlike the game, which spreads the cursor stack over the dragged slots.
            default -> { }
        }
    }

    private void pickup(class_1735 slot, class_1799 s, int button, class_1657 player) {
        if (button != 0 && button != 1) return;
        if (s.method_7960()) {
            if (!cursor.method_7960() && slot.method_7680(cursor)) {
                int n = Math.min(button == 0 ? cursor.method_7947() : 1, slot.method_7676(cursor));
                slot.method_48931(cursor.method_7971(n));
                slot.method_7668();
            }
            return;
        }
        if (!slot.method_7674(player)) return;
        if (cursor.method_7960()) {
            class_1799 taken = slot.method_7671(button == 0 ? s.method_7947() : (s.method_7947() + 1) / 2);
            slot.method_7667(player, taken);
            cursor = taken;
        } else if (slot.method_7680(cursor)) {
            if (class_1799.method_31577(s, cursor)) {
                int n = Math.min(button == 0 ? cursor.method_7947() : 1, slot.method_7676(cursor) - s.method_7947());
                if (n > 0) {
                    s.method_7933(n);
                    cursor.method_7934(n);
                    slot.method_7668();
                }
            } else if (cursor.method_7947() <= slot.method_7676(cursor)) {
                slot.method_48931(cursor);
                slot.method_7667(player, s);
                cursor = s;
            }
        } else if (class_1799.method_31577(s, cursor) && s.method_7947() + cursor.method_7947() <= cursor.method_7914()) {
            class_1799 taken = slot.method_7671(s.method_7947());
            slot.method_7667(player, taken);
            cursor.method_7933(taken.method_7947());
        }
    }
}
