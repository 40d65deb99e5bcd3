/*
 * Encodes three consecutive 20 ms frames of a two-tone signal through one shared codec state. It
 * then decodes only the last frame from inside a larger buffer and requires every sample to lie
 * within 600 of the input.
 */
package de.soltazo.vexoclient.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VoiceCodecTest {

    @Test
    void frameDecodesAloneWithinAdpcmPrecision() {
        VoiceCodec.State st = new VoiceCodec.State();
        short[] pcm = new short[320];
        byte[] enc = null;
        // Three 20 ms frames of a two-tone signal; the state carries across them as in VoiceChat.
        for (int f = 0; f < 3; f++) {
            for (int i = 0; i < pcm.length; i++) {
                int n = f * pcm.length + i;
                // At 16000 Hz, 320 samples are 20 ms, and n counts across frames so the waves run
                // on without a jump at frame borders.
                pcm[i] = (short) Math.round(6000 * Math.sin(2 * Math.PI * 300 * n / 16000.0)
                        + 3000 * Math.sin(2 * Math.PI * 1200 * n / 16000.0));
            }
            enc = VoiceCodec.encode(pcm, st);
        }
        // 320 samples at 4 bits each are 160 bytes, and the 4-byte header makes 164.
        assertEquals(164, enc.length, "4-byte header + 4 bits per sample, far below the 2031-byte limit");

        // Only the third frame, behind the 17 bytes the receiver puts in front (sender id + art).
        byte[] buf = new byte[2048];
        System.arraycopy(enc, 0, buf, 17, enc.length);
        // decode takes no state, so this passes only if the third frame carries all it needs; the
        // offset 17 checks that decode starts reading at the given position.
        short[] out = VoiceCodec.decode(buf, 17, enc.length);

        assertEquals(320, out.length);
        for (int i = 0; i < out.length; i++) {
            assertTrue(Math.abs(out[i] - pcm[i]) < 600, "sample " + i + ": " + out[i] + " vs " + pcm[i]);
        }
    }
}
