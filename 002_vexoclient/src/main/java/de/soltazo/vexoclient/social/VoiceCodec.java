/*
 * Encodes 16-bit PCM as 4-bit codes by predicting each sample from the previous one and quantising
 * the difference against a step size that adapts with every code; decoding follows the same path.
 * encode writes the caller's State into the header and advances it, so consecutive frames continue
 * smoothly. decode needs only the header and takes no State.
 */
package de.soltazo.vexoclient.social;

/**
 * IMA-ADPCM for the voice frames: 4 bits per sample, so a 20 ms frame of
 * 320 samples becomes a 4-byte header plus 160 data bytes.
 *
 * Header: predictor (int16, little-endian), step index (0..88), one spare
 * byte (0). It carries the encoder state at the start of the frame, so
 * every frame decodes on its own. Samples are packed low nibble first.
 */
final class VoiceCodec {

    /**
     * 89 entries, one per step index 0 to 88, which is why both methods clamp the index to that
     * range.
     */
    private static final int[] STEPS = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230,
            253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963,
            1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327,
            3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487,
            12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
    /**
     * Indexed by the whole 4-bit code; the second half repeats the first, so the sign bit never
     * changes how the step index moves.
     */
    private static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
    private static final int HEADER = 4;

    private VoiceCodec() {}

    /** Encoder state (predictor and step index), kept across the frames of one connection. */
    static final class State {
        int predictor;
        int index;
    }

    static byte[] encode(short[] pcm, State st) {
        // Two samples per byte, rounded up: 320 samples give 4 + 160 = 164 bytes, and 3 samples
        // give 4 + 2 = 6 with the last high nibble left 0. out[3] is never written and stays 0.
        byte[] out = new byte[HEADER + (pcm.length + 1) / 2];
        out[0] = (byte) st.predictor;
        out[1] = (byte) (st.predictor >> 8);
        out[2] = (byte) st.index;
        int pred = st.predictor, idx = st.index;
        for (int i = 0; i < pcm.length; i++) {
            int step = STEPS[idx];
            int diff = pcm[i] - pred;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            // The quantizer builds the same delta the decoder will, so both predictors stay equal.
            int delta = step >> 3;
            // Example at index 0 (step 7) with diff 10: delta starts at 0. The first test sets bit
            // 4 (diff 3, delta 7). The step halves to 3 and sets bit 2 (diff 0, delta 10). The
            // last test fails, so code 6 moves the predictor by 10.
            if (diff >= step) { code |= 4; diff -= step; delta += step; }
            step >>= 1;
            if (diff >= step) { code |= 2; diff -= step; delta += step; }
            step >>= 1;
            if (diff >= step) { code |= 1; delta += step; }
            pred = clamp(pred + ((code & 8) != 0 ? -delta : delta));
            idx = Math.max(0, Math.min(88, idx + INDEX[code]));
            out[HEADER + i / 2] |= (byte) ((i & 1) == 0 ? code : code << 4);
        }
        st.predictor = pred;
        st.index = idx;
        return out;
    }

    static short[] decode(byte[] buf, int off, int len) {
        // The short cast sign-extends, so header bytes 0xFF 0xFF read back as -1.
        int pred = (short) ((buf[off] & 0xFF) | (buf[off + 1] << 8));
        // The index comes from the network, so it is clamped into the table.
        int idx = Math.min(88, buf[off + 2] & 0xFF);
        // len includes the header and must be at least 4. A 164-byte frame decodes to 320 samples.
        short[] pcm = new short[(len - HEADER) * 2];
        for (int i = 0; i < pcm.length; i++) {
            int b = buf[off + HEADER + i / 2];
            int code = (i & 1) == 0 ? b & 0x0F : (b >> 4) & 0x0F;
            int step = STEPS[idx];
            int delta = step >> 3;
            if ((code & 4) != 0) delta += step;
            if ((code & 2) != 0) delta += step >> 1;
            if ((code & 1) != 0) delta += step >> 2;
            pred = clamp(pred + ((code & 8) != 0 ? -delta : delta));
            idx = Math.max(0, Math.min(88, idx + INDEX[code]));
            pcm[i] = (short) pred;
        }
        return pcm;
    }

    private static int clamp(int v) {
        return Math.max(-32768, Math.min(32767, v));
    }
}
