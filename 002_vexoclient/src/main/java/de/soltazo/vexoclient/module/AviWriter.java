/*
 * Writes a list of finished JPEG frames as a single-stream MJPG AVI file. The RIFF, avih, strh,
 * strf and chunk sizes are computed first. The headers are built in one little-endian buffer, and
 * the frame chunks are streamed after them. The idx1 index is filled during that loop and written
 * last.
 */
package de.soltazo.vexoclient.module;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Minimaler AVI-Writer (MJPG). Der Index (idx1) wird nach den Frames ans Dateiende geschrieben.
 */
public final class AviWriter {
    private AviWriter() {
    }

    private static void fourcc(ByteBuffer b, String s) {
        for (int i = 0; i < 4; i++) b.put((byte) s.charAt(i));
    }

    /** Schreibt die Frames (je ein fertiges JPEG). */
    public static void write(Path file, List<byte[]> frames, int width, int height, double fps) throws IOException {
        int n = frames.size();
        long moviSize = 4; // "movi"
        // Each chunk costs an 8-byte header plus its data, padded to even length. Frames of 1001
        // and 2000 bytes give 4 + 1010 + 2008 = 3022.
        for (byte[] f : frames) moviSize += 8 + f.length + (f.length & 1); // +Padding auf gerade Laenge
        // Frame rates below 1 are clamped to 1. 30 fps gives round(33333.33) = 33333 microseconds.
        int usPerFrame = (int) Math.round(1_000_000 / Math.max(1.0, fps));
        int maxFrame = 0;
        for (byte[] f : frames) maxFrame = Math.max(maxFrame, f.length);

        int strlSize = 4 + (8 + 56) + (8 + 40); // "strl" + strh + strf
        // 68 is the 4-byte "hdrl" type plus the 8-byte avih header and its 56 bytes. With strlSize
        // 116, hdrlSize becomes 192.
        int hdrlSize = 68 + (8 + strlSize);    // "hdrl" + avih (8 + 56) + LIST strl
        long idxSize = 16L * n;                // idx1: 16 je Frame
        long riffSize = 4 + (8 + hdrlSize) + (8 + moviSize) + (8 + idxSize); // ohne die 8 Bytes "RIFF"+size
        // The RIFF size is written as a 32-bit field, so larger clips are rejected before anything
        // is written.
        if (riffSize > 0xFFFFFFF0L) throw new IOException("Clip zu gross fuer AVI");

        // Holds the RIFF header (12), the whole hdrl list (8 + 192) and the movi list header (12),
        // 224 bytes in all.
        ByteBuffer hdr = ByteBuffer.allocate(12 + (8 + hdrlSize) + 12).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(hdr, "RIFF"); hdr.putInt((int) riffSize); fourcc(hdr, "AVI ");
        fourcc(hdr, "LIST"); hdr.putInt(hdrlSize); fourcc(hdr, "hdrl");
        fourcc(hdr, "avih"); hdr.putInt(56);
        hdr.putInt(usPerFrame);                                  // dwMicroSecPerFrame
        // Estimated from the largest frame times the whole-number fps, capped at
        // Integer.MAX_VALUE.
        hdr.putInt((int) Math.min(Integer.MAX_VALUE, (long) maxFrame * Math.max(1, (int) fps))); // dwMaxBytesPerSec
        hdr.putInt(0);                                           // padding
        hdr.putInt(0x10);                                        // dwFlags: AVIF_HASINDEX
        hdr.putInt(n);                                           // dwTotalFrames
        hdr.putInt(0);                                           // dwInitialFrames
        hdr.putInt(1);                                           // dwStreams
        hdr.putInt(maxFrame + 8);                                // dwSuggestedBufferSize
        hdr.putInt(width); hdr.putInt(height);
        hdr.putInt(0).putInt(0).putInt(0).putInt(0);             // dwReserved[4]
        // strl
        fourcc(hdr, "LIST"); hdr.putInt(strlSize); fourcc(hdr, "strl");
        fourcc(hdr, "strh"); hdr.putInt(56);
        fourcc(hdr, "vids"); fourcc(hdr, "MJPG");                // fccType, fccHandler
        hdr.putInt(0); hdr.putShort((short) 0).putShort((short) 0); // flags, priority, language
        hdr.putInt(0);                                           // dwInitialFrames
        // Rate divided by scale gives the frame rate. 1000000 / 33333 is about 30.0003 for 30 fps.
        hdr.putInt(usPerFrame).putInt(1_000_000);                // dwScale, dwRate → FPS-genau
        hdr.putInt(0);                                           // dwStart
        hdr.putInt(n);                                           // dwLength
        hdr.putInt(maxFrame + 8);                                // dwSuggestedBufferSize
        hdr.putInt(-1);                                          // dwQuality
        hdr.putInt(0);                                           // dwSampleSize
        hdr.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height); // rcFrame
        // strf = BITMAPINFOHEADER
        fourcc(hdr, "strf"); hdr.putInt(40);
        hdr.putInt(40);                                          // biSize
        hdr.putInt(width); hdr.putInt(height);
        hdr.putShort((short) 1).putShort((short) 24);            // planes, bitcount
        fourcc(hdr, "MJPG");                                     // biCompression
        // 24-bit RGB size of one uncompressed frame: 640 x 480 gives 921600.
        hdr.putInt(width * height * 3);                          // biSizeImage
        hdr.putInt(0).putInt(0).putInt(0).putInt(0);             // x/y pels, clr used/important

        fourcc(hdr, "LIST"); hdr.putInt((int) moviSize); fourcc(hdr, "movi");

        // The whole index is kept in memory, 16 bytes per frame plus its 8-byte header.
        ByteBuffer index = ByteBuffer.allocate((int) (8 + idxSize)).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(index, "idx1"); index.putInt((int) idxSize);

        try (OutputStream out = Files.newOutputStream(file)) {
            out.write(hdr.array(), 0, hdr.position());
            // Offsets count from the "movi" type field, so the first frame chunk is at 4. After a
            // 1001-byte frame, the next chunk is at 4 + 8 + 1001 + 1 = 1014.
            int offset = 4; // relativ zum "movi"-Typ
            ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            for (byte[] f : frames) {
                chunk.clear();
                fourcc(chunk, "00dc"); chunk.putInt(f.length);   // ##dc = Stream 0, "compressed video"
                out.write(chunk.array());
                out.write(f);
                if ((f.length & 1) == 1) out.write(0);           // RIFF-Chunks sind auf gerade Laenge aligned
                fourcc(index, "00dc"); index.putInt(0x10);       // AVIIF_KEYFRAME
                // The index records the unpadded frame length, while the offset step below
                // includes the padding byte.
                index.putInt(offset); index.putInt(f.length);
                offset += 8 + f.length + (f.length & 1);
            }
            out.write(index.array(), 0, index.position());
        }
    }
}
