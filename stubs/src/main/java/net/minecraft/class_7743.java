package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * AbstractSignEditScreen: edits the four lines of one side of a sign; typing goes to the current
 * line, Up/Down/Enter move between lines. On closing, the lines are written onto the sign.
 */
public class class_7743 extends class_437 {
    private final class_2625 blockEntity;
    private final boolean front;
    /** messages */
    private final String[] field_40425 = new String[4];
    private int currentRow;

    public class_7743(class_2625 blockEntity, boolean front, boolean filtered) {
        super(class_2561.method_43470("Schild bearbeiten"));
        this.blockEntity = blockEntity;
        this.front = front;
        class_8242 text = front ? blockEntity.method_49853() : blockEntity.method_49854();
        for (int i = 0; i < 4; i++) field_40425[i] = text.method_49859(i, filtered).getString();
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Fertig"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 144, 200, 20).method_46431());
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (chr < 32 || chr == 127 || chr == '\u00a7') return false;
        String next = field_40425[currentRow] + chr;
        // The width limit is fixed at 90 here; the game takes it from the sign, which is narrower
        // for hanging signs.
        if (field_22793.method_1727(next) > 90) return true;
        field_40425[currentRow] = next;
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        switch (input.comp_4795()) {
            case GLFW.GLFW_KEY_UP -> currentRow = (currentRow + 3) % 4;
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> currentRow = (currentRow + 1) % 4;
            case GLFW.GLFW_KEY_BACKSPACE -> {
                String line = field_40425[currentRow];
                if (!line.isEmpty()) field_40425[currentRow] = line.substring(0, line.length() - 1);
            }
            default -> {
                return super.method_25404(input);
            }
        }
        return true;
    }

    /** removed: the lines go onto the sign */
    @Override
    public void method_25432() {
        class_8242 text = front ? blockEntity.method_49853() : blockEntity.method_49854();
        for (int i = 0; i < 4; i++) text = text.method_49857(i, class_2561.method_43470(field_40425[i]));
        // This stub writes the lines straight onto the block entity; the game's screen sends them
        // to the server in a sign update packet.
        blockEntity.method_49840(text, front);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, method_25440(), field_22789 / 2, 40, 0xFFFFFFFF);
        int x = field_22789 / 2 - 52, y = 70;
        ctx.method_25294(x, y, x + 104, y + 52, 0xFF9C7A4A);
        boolean blink = System.currentTimeMillis() / 300 % 2 == 0;
        for (int i = 0; i < 4; i++) {
            String line = field_40425[i] + (i == currentRow && blink ? "_" : "");
            ctx.method_51433(field_22793, line, field_22789 / 2 - field_22793.method_1727(field_40425[i]) / 2, y + 5 + i * 11, 0xFF000000, false);
        }
    }
}
