package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** VertexConsumerProvider: hands out the vertex consumer of a render layer. */
public interface class_4597 {
    /** getBuffer */
    class_4588 method_73477(class_1921 layer);

    /**
     * VertexConsumerProvider.Immediate: collects vertices per layer until the layer is drawn. Nothing reaches the
     * screen; it counts the vertices it was given and drew.
     */
    class class_4598 implements class_4597 {
        private final Map<class_1921, int[]> pending = new HashMap<>();
        private int drawn;

        @Override
        public class_4588 method_73477(class_1921 layer) {
            int[] count = pending.computeIfAbsent(layer, l -> new int[1]);
            return new Buffer(count);
        }

        /** draw(layer): draws what the layer collected */
        public void method_22994(class_1921 layer) {
            int[] count = pending.remove(layer);
            if (count != null) drawn += count[0];
        }

        /** draw(): draws every layer */
        public void method_22993() {
            for (int[] count : pending.values()) drawn += count[0];
            pending.clear();
        }

        /** the number of vertices drawn so far */
        public int standinDrawnVertices() { return drawn; }

        /**
         * Only method_22912 counts a vertex; the colour, texture, overlay, light, normal and
         * line-width setters drop their arguments, where the game's buffer stores each one in the
         * vertex.
         */
        private record Buffer(int[] count) implements class_4588 {
            @Override public class_4588 method_22912(float x, float y, float z) { count[0]++; return this; }
            @Override public class_4588 method_39415(int argb) { return this; }
            @Override public class_4588 method_22913(float u, float v) { return this; }
            @Override public class_4588 method_22922(int overlay) { return this; }
            @Override public class_4588 method_60803(int light) { return this; }
            @Override public class_4588 method_22914(float x, float y, float z) { return this; }
            @Override public class_4588 method_75298(float width) { return this; }
        }
    }
}
