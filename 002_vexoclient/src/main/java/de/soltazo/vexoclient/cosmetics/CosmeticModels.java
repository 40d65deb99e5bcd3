/*
 * Maps catalog item ids to fixed box models for the 3D cosmetics renderer. A static block walks
 * every Catalog item once at class load, turns its slot into one box sized to that body part and
 * stores the model under the item id. get() only looks the id up, and belt() answers null for
 * every id.
 */
package de.soltazo.vexoclient.cosmetics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Box models of the 3D cosmetics, in model pixels relative to the pivot of the player part they
 * sit on (+y points down, the face looks towards -z; pets are centred on the origin).
 * <p>
 * BLANK PLACEHOLDER: the real shapes are artwork and cannot be derived from the code. Every head,
 * face, legs, feet, body, wings and pet item of the {@link Catalog} gets one plain box in the size
 * of its body part, coloured with the item's catalog colour. No item bobs, glows or is see-through,
 * and no pants have a belt.
 */
final class CosmeticModels {

    /** One box; color is ARGB. */
    record Box(float x0, float y0, float z0, float x1, float y1, float z1, int color, boolean see, boolean glow) {}

    static final class Model {
        final List<Box> boxes;
        /** Gently bob up and down (head items). */
        final boolean bob;
        /** True iff some box is see-through, which needs the second, translucent pass. */
        final boolean hasSee;

        Model(List<Box> boxes, boolean bob) {
            // copyOf gives an unmodifiable list, so a model shared across frames cannot be altered
            // by a renderer.
            this.boxes = List.copyOf(boxes);
            this.bob = bob;
            // Derived from the boxes given. Every box built in this class has see false, so it is
            // false for all models here.
            this.hasSee = boxes.stream().anyMatch(Box::see);
        }
    }

    /** Built once, so get() returns the same instance every frame (the pet animation relies on it). */
    private static final Map<String, Model> MODELS = new HashMap<>();

    static {
        // Items whose slot has no box, such as back or aura, get no entry, and get() returns null
        // for them.
        for (Catalog.Item it : Catalog.ITEMS.values()) {
            Box b = slotBox(it.slot(), it.color());
            // bob is passed as false, so no model here bobs.
            if (b != null) MODELS.put(it.id(), new Model(List.of(b), false));
        }
    }

    private CosmeticModels() {}

    /** The body-part-sized box of a slot; null for slots drawn elsewhere (back, aura). */
    private static Box slotBox(String slot, int c) {
        return switch (slot) {
            // cap over the top of the 8x8x8 head (y -8..0)
            case "head" -> new Box(-4.5F, -9.0F, -4.5F, 4.5F, -6.0F, 4.5F, c, false, false);
            // band across the eyes, in front of the face (z -4)
            case "face" -> new Box(-4.25F, -5.5F, -4.75F, 4.25F, -3.5F, -4.25F, c, false, false);
            // the whole 4x12x4 leg
            case "legs" -> new Box(-2.25F, -0.25F, -2.25F, 2.25F, 12.25F, 2.25F, c, false, false);
            // the lowest three pixels of the leg, outside the pants
            case "feet" -> new Box(-2.5F, 9.5F, -2.5F, 2.5F, 12.5F, 2.5F, c, false, false);
            // the 8x12x4 torso
            case "body" -> new Box(-4.3F, -0.3F, -2.3F, 4.3F, 12.3F, 2.3F, c, false, false);
            // a flat panel the size of the back, reaching out towards -x
            case "wings" -> new Box(-8.0F, -2.5F, -0.25F, 0.0F, 9.5F, 0.25F, c, false, false);
            // A 5-pixel cube from -2.5 to 2.5 on each axis, centred on the origin rather than on a
            // body part.
            case "pet" -> new Box(-2.5F, -2.5F, -2.5F, 2.5F, 2.5F, 2.5F, c, false, false);
            default -> null;
        };
    }

    /** The model of a catalog item, or null for a null or unknown id or one without a 3D model. */
    static Model get(String itemId) {
        return itemId == null ? null : MODELS.get(itemId);
    }

    /** The belt that goes with the pants; the placeholder has none. */
    static Model belt(String legsId) {
        // The id is not looked at; callers must cope with a null belt.
        return null;
    }
}
