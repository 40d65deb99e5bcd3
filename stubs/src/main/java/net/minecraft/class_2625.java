package net.minecraft;

/** SignBlockEntity: a sign's front and back text. */
public class class_2625 extends class_2586 {
    private class_8242 front = new class_8242(), back = new class_8242();

    public class_2625(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /** getFrontText */
    public class_8242 method_49853() { return front; }
    /** getBackText */
    public class_8242 method_49854() { return back; }

    /** setText: true if the side changed */
    public boolean method_49840(class_8242 text, boolean frontSide) {
        if ((frontSide ? front : back) == text) return false;
        // Stores the text only; Minecraft also notifies listeners of the change.
        if (frontSide) front = text;
        else back = text;
        return true;
    }
}
