/*
 * The quad method writes no texture coordinates, unlike the game's, which reads them from each
 * vertex of the quad.
 */
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** VertexConsumer: takes the vertices of one render layer, one attribute call after another. */
public interface class_4588 {
    /** vertex(x, y, z): starts a vertex */
    class_4588 method_22912(float x, float y, float z);

    /** color(int argb) */
    class_4588 method_39415(int argb);

    /** texture(u, v) */
    class_4588 method_22913(float u, float v);

    /** overlay(int) */
    class_4588 method_22922(int overlay);

    /** light(int) */
    class_4588 method_60803(int light);

    /** normal(x, y, z) */
    class_4588 method_22914(float x, float y, float z);

    /** lineWidth */
    class_4588 method_75298(float width);

    /** vertex(entry, x, y, z): the position moved by the entry's matrix */
    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f p = entry.method_23761().transformPosition(x, y, z, new Vector3f());
        return method_22912(p.x, p.y, p.z);
    }

    /** normal(entry, x, y, z): the normal turned by the entry's normal matrix */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.method_23762().transform(new Vector3f(x, y, z)).normalize();
        return method_22914(n.x, n.y, n.z);
    }

    /** quad: the four corners of a baked quad in one colour */
    default void method_22919(class_4587.class_4665 entry, class_777 quad, float red, float green, float blue,
            float alpha, int light, int overlay) {
        int argb = Math.round(alpha * 255f) << 24 | Math.round(red * 255f) << 16 | Math.round(green * 255f) << 8
                | Math.round(blue * 255f);
        class_2350 face = quad.comp_3723();
        for (Vector3fc p : new Vector3fc[]{quad.comp_5238(), quad.comp_5239(), quad.comp_5240(), quad.comp_5241()}) {
            method_56824(entry, p.x(), p.y(), p.z()).method_39415(argb).method_22922(overlay).method_60803(light)
                    .method_60831(entry, face.method_10148(), face.method_10164(), face.method_10165());
        }
    }
}
