package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** ModelPart: a piece of an entity model with its pose, its cuboids and child parts; it is never drawn. */
public class class_630 {
    /** originX (pivot) */
    public float field_3657;
    /** originY (pivot) */
    public float field_3656;
    /** originZ (pivot) */
    public float field_3655;
    /** pitch */
    public float field_3654;
    /** yaw */
    public float field_3675;
    /** roll */
    public float field_3674;
    /** xScale */
    public float field_37938 = 1f;
    /** yScale */
    public float field_37939 = 1f;
    /** zScale */
    public float field_37940 = 1f;
    /** visible */
    public boolean field_3665 = true;
    /** cuboids */
    public List<class_630.class_628> field_3663;
    private final Map<String, class_630> children;
    private final float[] defaults = new float[3];

    public class_630(List<class_630.class_628> cuboids, Map<String, class_630> children) {
        this.field_3663 = cuboids;
        this.children = children;
    }

    /** getChild */
    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** applyTransform: moves the matrices to this part's pivot, rotation and scale */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0f || field_3675 != 0f || field_3674 != 0f) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1f || field_37939 != 1f || field_37940 != 1f) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    /** resetTransform: back to the pivot the part was built with, no rotation, scale 1 */
    public void method_41923() {
        // The game restores the part's default transform, including any rotation and scale it was
        // built with; here rotation always returns to zero and scale to one, which agrees only
        // because pivot sets no angles or scale.
        field_3657 = defaults[0];
        field_3656 = defaults[1];
        field_3655 = defaults[2];
        field_3654 = field_3675 = field_3674 = 0f;
        field_37938 = field_37939 = field_37940 = 1f;
    }

    /** sets the pivot the part is built with (and reset to) */
    void pivot(float x, float y, float z) {
        defaults[0] = field_3657 = x;
        defaults[1] = field_3656 = y;
        defaults[2] = field_3655 = z;
    }

    /** resets this part and all parts below it */
    void resetAll() {
        method_41923();
        for (class_630 child : children.values()) child.resetAll();
    }

    /** ModelPart.Cuboid: a box of the model as its textured faces. */
    public static class class_628 {
        /** sides */
        public final class_630.class_593[] field_3649;

        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
                float extraX, float extraY, float extraZ, boolean mirror, float textureWidth, float textureHeight,
                Set<class_2350> sides) {
            // Unlike the game's cuboid, no min and max corner fields are kept; only the faces
            // exist.
            field_3649 = new class_593[sides.size()];
            float x2 = x + sizeX + extraX, y2 = y + sizeY + extraY, z2 = z + sizeZ + extraZ;
            x -= extraX;
            y -= extraY;
            z -= extraZ;
            if (mirror) {
                float t = x2;
                x2 = x;
                x = t;
            }
            class_618 v0 = new class_618(x, y, z, 0f, 0f), v1 = new class_618(x2, y, z, 0f, 8f);
            class_618 v2 = new class_618(x2, y2, z, 8f, 8f), v3 = new class_618(x, y2, z, 8f, 0f);
            class_618 v4 = new class_618(x, y, z2, 0f, 0f), v5 = new class_618(x2, y, z2, 0f, 8f);
            class_618 v6 = new class_618(x2, y2, z2, 8f, 8f), v7 = new class_618(x, y2, z2, 8f, 0f);
            float u0 = u, u1 = u + sizeZ, u2 = u + sizeZ + sizeX, u3 = u + sizeZ + sizeX + sizeX;
            float u4 = u + sizeZ + sizeX + sizeZ, u5 = u + sizeZ + sizeX + sizeZ + sizeX;
            float t0 = v, t1 = v + sizeZ, t2 = v + sizeZ + sizeY;
            int i = 0;
            if (sides.contains(class_2350.field_11033)) field_3649[i++] = class_593.of(new class_618[]{v5, v4, v0, v1},
                    u1, t0, u2, t1, textureWidth, textureHeight, mirror, class_2350.field_11033);
            if (sides.contains(class_2350.field_11036)) field_3649[i++] = class_593.of(new class_618[]{v2, v3, v7, v6},
                    u2, t1, u3, t0, textureWidth, textureHeight, mirror, class_2350.field_11036);
            if (sides.contains(class_2350.field_11039)) field_3649[i++] = class_593.of(new class_618[]{v0, v4, v7, v3},
                    u0, t1, u1, t2, textureWidth, textureHeight, mirror, class_2350.field_11039);
            if (sides.contains(class_2350.field_11043)) field_3649[i++] = class_593.of(new class_618[]{v1, v0, v3, v2},
                    u1, t1, u2, t2, textureWidth, textureHeight, mirror, class_2350.field_11043);
            if (sides.contains(class_2350.field_11034)) field_3649[i++] = class_593.of(new class_618[]{v5, v1, v2, v6},
                    u2, t1, u4, t2, textureWidth, textureHeight, mirror, class_2350.field_11034);
            if (sides.contains(class_2350.field_11035)) field_3649[i] = class_593.of(new class_618[]{v4, v5, v6, v7},
                    u4, t1, u5, t2, textureWidth, textureHeight, mirror, class_2350.field_11035);
        }
    }

    /** ModelPart.Quad: one face of a cuboid, four vertices and the outward normal. */
    public record class_593(class_630.class_618[] comp_3184, Vector3fc comp_3185) {
        /** the face with its texture rectangle (u1,v1)-(u2,v2) in a texture of the given size */
        static class_593 of(class_618[] vertices, float u1, float v1, float u2, float v2, float texWidth, float texHeight,
                boolean flip, class_2350 direction) {
            vertices[0] = vertices[0].method_2837(u2 / texWidth, v1 / texHeight);
            vertices[1] = vertices[1].method_2837(u1 / texWidth, v1 / texHeight);
            vertices[2] = vertices[2].method_2837(u1 / texWidth, v2 / texHeight);
            vertices[3] = vertices[3].method_2837(u2 / texWidth, v2 / texHeight);
            if (flip) {
                for (int i = 0; i < vertices.length / 2; i++) {
                    class_618 t = vertices[i];
                    vertices[i] = vertices[vertices.length - 1 - i];
                    vertices[vertices.length - 1 - i] = t;
                }
            }
            Vector3f normal = new Vector3f(direction.method_10148(), direction.method_10164(), direction.method_10165());
            if (flip) normal.mul(-1f, 1f, 1f);
            return new class_593(vertices, normal);
        }
    }

    /** ModelPart.Vertex: a corner in model units (1/16 block) with its texture coordinates. */
    public record class_618(float comp_4804, float comp_4805, float comp_4806, float comp_3187, float comp_3188) {
        /** remap: the same corner with other texture coordinates */
        public class_618 method_2837(float u, float v) { return new class_618(comp_4804, comp_4805, comp_4806, u, v); }
        /** worldX (in blocks) */
        public float method_74250() { return comp_4804 / 16f; }
        /** worldY */
        public float method_74251() { return comp_4805 / 16f; }
        /** worldZ */
        public float method_74252() { return comp_4806 / 16f; }
    }
}
