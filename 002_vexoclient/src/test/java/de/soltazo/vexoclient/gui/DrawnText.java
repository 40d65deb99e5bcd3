package de.soltazo.vexoclient.gui;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Vector2f;

/** A draw context that notes every text drawn and where it starts on screen, so a test can click it. */
public final class DrawnText extends class_332 {

    public record Text(String text, int x, int y) {
    }

    public final List<Text> texts = new ArrayList<>();

    /** A context the size of the client's window. */
    public DrawnText(class_310 mc) {
        this(mc.method_22683());
    }

    private DrawnText(class_1041 w) {
        super(new BufferedImage(w.method_4489(), w.method_4506(), BufferedImage.TYPE_INT_ARGB), w.method_4495());
    }

    /** Draws the screen once and returns what it wrote. */
    public static DrawnText of(class_310 mc, class_437 screen) {
        DrawnText d = new DrawnText(mc);
        screen.method_25394(d, -1, -1, 0f);
        return d;
    }

    @Override
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        note(text.getString(), x, y);
        super.method_51439(font, text, x, y, color, shadow);
    }

    @Override
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        note(text, x, y);
        super.method_51433(font, text, x, y, color, shadow);
    }

    private void note(String text, int x, int y) {
        Vector2f p = method_51448().transformPosition(x, y, new Vector2f());
        texts.add(new Text(text, Math.round(p.x), Math.round(p.y)));
    }

    public boolean has(String text) {
        return texts.stream().anyMatch(t -> t.text().equals(text));
    }

    /** The first text of exactly this wording; fails when there is none. */
    public Text find(String text) {
        return texts.stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("\"" + text + "\" not drawn, only " + texts));
    }
}
