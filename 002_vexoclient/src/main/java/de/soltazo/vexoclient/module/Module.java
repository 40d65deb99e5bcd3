package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.config.GlobalConfig;
import de.soltazo.vexoclient.settings.Setting;

/**
 * A HUD module. Responsibilities:
 *  - identity and defaults (position, draw style via STYLE_* flags)
 *  - feature sub-cards: settings grouped under cards
 *  - rendering with the shared layout helpers
 */
public abstract class Module {

    public final String id;
    public String name;
    /** Short one-liner shown under the description. */
    public String shortDesc = "";

    public boolean enabled;
    public int x;
    public int y;
    public float scale = 1f;
    /** Text color; also the border color. */
    public int color = 0xFFFFFFFF;
    public boolean shadow = true;
    public boolean background = true;
    /** Background color + 0..100% opacity. */
    public int bgColor = 0xFF000000;
    public float bgOpacity = 56f;
    /** Built argb for rendering (alpha = opacity). */
    public int bgArgb = 0x90000000;
    public boolean rounded = true;
    public boolean border = false;

    public String desc = "";
    public String hint = "";
    public boolean planned;
    public Category category = Category.REDSTONE;
    public boolean cheat;
    public boolean favorite;

    public String valueLabel;
    public float value;

    private final java.util.List<Setting<?>> all = new java.util.ArrayList<>();
    private final java.util.List<SubFeature> features = new java.util.ArrayList<>();
    private SubFeature options;
    private SubFeature styleCard;
    /** Always the same content (features + styleCard) — cache it instead of
     *  rebuilding an ArrayList for every module, every frame. */
    private java.util.List<SubFeature> cards;

    /** Style-toggle bitmask: which of the default draw-style settings a module
     *  gets (the rest it doesn't need). */
    public static final int STYLE_COLOR = 1, STYLE_SHADOW = 2, STYLE_BG = 4, STYLE_BOX = 8;
    protected int style() { return STYLE_COLOR | STYLE_SHADOW | STYLE_BG | STYLE_BOX; }

    private void updateBg() {
        // Opacity 0..100 is mapped to an alpha byte 0..255, and the alpha bits of bgColor are
        // dropped. For example, 56 % gives round(142.8) = 143, so 0x8F is placed over the RGB of
        // bgColor.
        bgArgb = (Math.round(bgOpacity * 2.55f) << 24) | (bgColor & 0xFFFFFF);
    }

    protected Module(String id, String name, boolean enabled, int x, int y) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.x = x;
        this.y = y;
        // HUD modules carry the standard drawing style on a "Darstellung"
        // card. Non-HUD modules skip it.
        if (hud()) {
            styleCard = new SubFeature(this, "style", "Darstellung",
                    "Groesse, Farben, Hintergrund und Rahmen", true, true);
            int st = style();
            styleCard.add(Setting.slider("scale", "Groesse", 0.5f, 3f, 0.1f, "x",
                    () -> scale, v -> scale = v).tip("Skaliert das ganze Element. Verschieben geht im HUD-Editor."));
            if ((st & STYLE_COLOR) != 0) {
                styleCard.add(Setting.color("color", "Textfarbe",
                        () -> color, v -> color = v).tip("Rot, Gruen und Blau: Balken ziehen. Die Farbe wird auch fuer den Rahmen genutzt."));
            }
            if ((st & STYLE_SHADOW) != 0) {
                styleCard.add(Setting.toggle("shadow", "Textschatten",
                        () -> shadow, v -> shadow = v));
            }
            if ((st & STYLE_BG) != 0) {
                styleCard.add(Setting.toggle("background", "Hintergrund",
                        () -> background, v -> background = v));
                styleCard.add(Setting.color("bgcolor", "Hintergrundfarbe",
                        () -> bgColor, v -> { bgColor = v; updateBg(); }));
                styleCard.add(Setting.slider("bgopacity", "Deckkraft", 0f, 100f, 5f, "%",
                        () -> bgOpacity, v -> { bgOpacity = v; updateBg(); })
                        .tip("0 % = durchsichtig, 100 % = voll deckend."));
            }
            if ((st & STYLE_BOX) != 0) {
                styleCard.add(Setting.choice("corners", "Ecken", new String[]{"Eckig", "Abgerundet"},
                        () -> rounded ? 1 : 0, v -> rounded = v == 1));
                styleCard.add(Setting.toggle("border", "Rahmen",
                        () -> border, v -> border = v));
            }
        }
    }

    // ---- builder-style setup in subclass constructors ----

    public Module desc(String d) { this.desc = d; return this; }

    public Module hint(String h) { this.hint = h; return this; }

    public Module cat(Category c) { this.category = c; return this; }

    public Module cheat() { this.cheat = true; return this; }

    /** Loose setting added to the default options card. */
    public Module addSetting(Setting<?> s) { options().add(s); return this; }

    /** A logical group of settings that can be toggled on/off as a whole
     *  (sub-card). */
    public SubFeature feature(String fid, String label, String description, boolean defOn) {
        SubFeature f = new SubFeature(this, fid, label, description, false, defOn);
        features.add(f);
        return f;
    }

    /** A settings page without an on/off switch. */
    public SubFeature card(String fid, String label, String description) {
        SubFeature f = new SubFeature(this, fid, label, description, true, true);
        features.add(f);
        return f;
    }

    /** The default feature for ungrouped settings (created lazily). */
    public SubFeature options() {
        if (options == null) {
            // The options card joins features on first use. Its position among the cards depends
            // on when that happens.
            options = new SubFeature(this, "options", "Optionen", "Einstellungen dieses Moduls", true, true);
            features.add(options);
        }
        return options;
    }

    /** Adds a setting to this module's full settings list. */
    void register(Setting<?> s) {
        all.add(s);
    }

    /** Hook called when a sub-feature changes. Default: none. */
    protected void onFeatureChanged(SubFeature f) {}

    /** All sub-cards incl. the implicit style card (stable snapshot). */
    public java.util.List<SubFeature> cards() {
        // The list is built once. Cards added by feature(), card() or options() after the first
        // call never show up here.
        if (cards != null) return cards;
        java.util.List<SubFeature> c = new java.util.ArrayList<>(features);
        // The style card is left out when the style() mask gave it no settings besides scale.
        // Scale is always added, so this only matters for non-HUD modules, whose styleCard is
        // null.
        if (styleCard != null && !styleCard.settings().isEmpty()) c.add(styleCard);
        cards = c;
        return c;
    }

    /** Sub-cards whose feature is not switched off by the product. */
    public java.util.List<SubFeature> visibleCards() {
        java.util.List<SubFeature> all = cards();
        java.util.List<SubFeature> out = new java.util.ArrayList<>(all.size());
        for (SubFeature c : all) {
            // A new filtered list is built on every call. Only the list from cards() is cached.
            if (!Products.featureOff(id, c.id)) out.add(c);
        }
        return out;
    }

    /** A module may be hidden entirely. */
    public boolean hidden;

    /** Shown unless hidden per-definition or hidden by the product. */
    public boolean shown() {
        return !hidden && !Products.hidden(id);
    }

    /** Whether this is an action module. Exact semantics live in {@link #act}. */
    public boolean isAction() {
        return false;
    }

    /** Called on a manual press of an action module. */
    public void act(net.minecraft.class_310 mc) {}

    /** Adds a value slider to the options card. Returns this for chaining. */
    public Module value(String label, float def, float min, float max, float step) {
        this.valueLabel = label;
        this.value = def;
        // value() and values() both use the setting id "value". setting() returns the first match.
        options().add(Setting.slider("value", label, min, max, step, "",
                () -> value, v -> value = v));
        return this;
    }

    /** Adds a value choice over the given names to the options card. */
    public Module values(String label, String... names) {
        this.valueLabel = label;
        this.value = 0;
        options().add(Setting.choice("value", label, names,
                () -> Math.round(value), v -> value = v));
        return this;
    }

    /** Call at the very end of every module constructor: builds the
     *  background color and bakes setting defaults. */
    public void finishInit() {
        updateBg();
        // Only settings registered by this point get a captured default. Settings added later have
        // none for reset() to return to.
        for (Setting<?> s : all) s.captureDefault();
    }

    public java.util.List<Setting<?>> settings() { return all; }

    public Setting<?> setting(String id) {
        // This returns null when no setting has the id. For duplicate ids, the first one
        // registered wins.
        for (Setting<?> s : all) if (s.id.equals(id)) return s;
        return null;
    }

    /** Reset every option of this module to its default. */
    public void resetSettings() {
        for (Setting<?> s : all) s.reset();
    }

    /** Whether the edit mode may drag this module. */
    public boolean draggable() { return true; }

    /** Pure-HUD modules (position/scale/colors/background). False for
     *  modules that have no runtime drawing. */
    public boolean hud() { return true; }

    /** Whether this module's enabled state is persisted. */
    public boolean persistEnabled() { return true; }

    /** Per-tick hook. Default: none. */
    public void tick(net.minecraft.class_310 mc) {}

    /** Toggle hook, called after the enabled state changed. Default: none. */
    public void onToggle(net.minecraft.class_310 mc, boolean nowEnabled) {}

    /** Changes the enabled state. Planned modules can't be toggled. */
    public void setEnabled(net.minecraft.class_310 mc, boolean e) {
        // onToggle only fires on a real state change. Planned modules ignore every request.
        if (planned || enabled == e) return;
        // locked modules can't be enabled
        if (e && Products.locked(id)) {
            Products.denied(name, id);
            return;
        }
        enabled = e;
        onToggle(mc, e);
    }

    public boolean hasValue() { return valueLabel != null; }

    // ---- layout-helper rendering ----

    /** Natural content footprint at scale 1. */
    public abstract int baseWidth(net.minecraft.class_310 mc);

    public abstract int baseHeight(net.minecraft.class_310 mc);

    /** Draws the content (implementations position themselves at 0,0). */
    protected abstract void drawContent(net.minecraft.class_332 ctx, net.minecraft.class_310 mc);

    /** {@code baseWidth * effScale}. */
    public int width(net.minecraft.class_310 mc) { return Math.round(baseWidth(mc) * effScale()); }

    public int height(net.minecraft.class_310 mc) { return Math.round(baseHeight(mc) * effScale()); }

    /**
     * The effective rendered scale: for HUD modules the per-module scale is
     * boosted by the global {@link GlobalConfig#hudBoost}; other modules use
     * their scale alone.
     */
    public float effScale() {
        // Only HUD modules get the global boost. width(), height() and contains() follow the same
        // factor.
        return hud() ? scale * de.soltazo.vexoclient.config.GlobalConfig.hudBoost : scale;
    }

    /** Renders a rounded/square background with an optional border. */
    protected void drawBox(net.minecraft.class_332 ctx, int w, int h) {
        // Systemweiter Kontrastmodus: IMMER ein opaker schwarzer Kasten +
        // weisser Rand, egal was die Module eigentlich darstellen.
        if (de.soltazo.vexoclient.config.GlobalConfig.highContrast) {
            // A near-opaque black fill with a one-pixel white frame. Every background, rounding
            // and border option is ignored.
            ctx.method_25294(0, 0, w, h, 0xF0000000);
            ctx.method_25294(0, 0, w, 1, 0xFFFFFFFF);
            ctx.method_25294(0, h - 1, w, h, 0xFFFFFFFF);
            ctx.method_25294(0, 0, 1, h, 0xFFFFFFFF);
            ctx.method_25294(w - 1, 0, w, h, 0xFFFFFFFF);
            return;
        }
        // An alpha of 0 skips the fill entirely.
        if (background && (bgArgb >>> 24) > 0) {
            if (rounded && w > 6 && h > 6) {
                // Cut corners, a faint dark shadow at bottom/right and a
                // bright top edge.
                int sh = ((bgArgb >>> 24) / 3) << 24;
                // The shadow sits one pixel outside the w x h area, at row h and column w.
                ctx.method_25294(2, h, w - 1, h + 1, sh);
                ctx.method_25294(w, 2, w + 1, h - 1, sh);
                // These strips leave the two outermost pixels of each corner undrawn, which gives
                // the cut-corner look. This needs w and h above 6 so the strips don't invert.
                ctx.method_25294(2, 0, w - 2, h, bgArgb);
                ctx.method_25294(1, 1, 2, h - 1, bgArgb);
                ctx.method_25294(w - 2, 1, w - 1, h - 1, bgArgb);
                ctx.method_25294(0, 2, 1, h - 2, bgArgb);
                ctx.method_25294(w - 1, 2, w, h - 2, bgArgb);
                ctx.method_25294(2, 0, w - 2, 1, 0x18FFFFFF);    // bright top edge
            } else {
                ctx.method_25294(0, 0, w, h, bgArgb);
            }
        }
        if (border) {
            // Rounded borders use a fixed 0xB0 alpha with the text RGB. Square borders below use
            // color with its own alpha.
            int c = 0xB0000000 | (color & 0xFFFFFF);
            if (rounded && w > 6 && h > 6) {
                ctx.method_25294(2, 0, w - 2, 1, c);
                ctx.method_25294(2, h - 1, w - 2, h, c);
                ctx.method_25294(0, 2, 1, h - 2, c);
                ctx.method_25294(w - 1, 2, w, h - 2, c);
                ctx.method_25294(1, 1, 2, 2, c);
                ctx.method_25294(w - 2, 1, w - 1, 2, c);
                ctx.method_25294(1, h - 2, 2, h - 1, c);
                ctx.method_25294(w - 2, h - 2, w - 1, h - 1, c);
            } else {
                // Each edge stops one pixel short, so the four corner pixels stay empty.
                ctx.method_25294(1, 0, w - 1, 1, color);
                ctx.method_25294(1, h - 1, w - 1, h, color);
                ctx.method_25294(0, 1, 1, h - 1, color);
                ctx.method_25294(w - 1, 1, w, h - 1, color);
            }
        }
    }

    /** When >MIN_VALUE, render at this spot instead of (x, y). */
    public int drawX = Integer.MIN_VALUE;
    public int drawY = Integer.MIN_VALUE;

    /** Renders at (x, y) or (drawX, drawY) applying scale, only for enabled,
     *  non-planned HUD modules. */
    public void render(net.minecraft.class_332 ctx, net.minecraft.class_310 mc) {
        if (!enabled || planned || !hud()) return;
        org.joml.Matrix3x2fStack matrices = ctx.method_51448();
        matrices.pushMatrix();
        matrices.translate(drawX == Integer.MIN_VALUE ? x : drawX,
                drawY == Integer.MIN_VALUE ? y : drawY);
        matrices.scale(effScale(), effScale());
        // The finally block pops the matrix even when drawContent throws. The exception itself
        // still propagates.
        try {
            drawContent(ctx, mc);
        } finally {
            matrices.popMatrix();
        }
    }

    /** Renders the module scaled to FIT (w,h) at (bx,by) as a thumbnail.
     *  Reuses drawContent. Returns false if nothing was drawn. */
    public boolean renderPreview(net.minecraft.class_332 ctx, net.minecraft.class_310 mc,
                                 int bx, int by, int bw, int bh) {
        if (planned || !hud()) return false;   // never draw planned/toggle UI
        int w = baseWidth(mc), h = baseHeight(mc);
        // Empty content has no scale to fit, so nothing is drawn.
        if (w <= 0 || h <= 0) return false;
        // The box keeps a 20 px horizontal and 22 px vertical margin, and the scale is capped at
        // 3. For example, a 120x82 box and 50x30 content give min(100/50, 60/30) = 2.
        float s = Math.min(3.0f, Math.min((bw - 20f) / w, (bh - 22f) / h));
        // A scale of 0.05 or less, or a box smaller than the margins, draws nothing.
        if (s <= 0.05f) return false;
        org.joml.Matrix3x2fStack matrices = ctx.method_51448();
        matrices.pushMatrix();
        // This centres the scaled content inside the box.
        matrices.translate(bx + (bw - w * s) / 2f, by + (bh - h * s) / 2f);
        matrices.scale(s, s);
        try {
            drawContent(ctx, mc);
        } catch (Throwable ignored) {
            return false;   // drawing failed -> nothing shown
        } finally {
            matrices.popMatrix();
        }
        return true;
    }

    public boolean contains(double mx, double my, net.minecraft.class_310 mc) {
        // Hit-testing uses x and y and ignores drawX and drawY. The right and bottom edges count
        // as inside.
        return mx >= x && mx <= x + width(mc) && my >= y && my <= y + height(mc);
    }
}
