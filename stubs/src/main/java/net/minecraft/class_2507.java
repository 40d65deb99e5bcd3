package net.minecraft;

import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** NbtIo: reads and writes a named root compound in the binary NBT format, plain or gzip-compressed. */
public final class class_2507 {
    private class_2507() {}

    /** readCompressed */
    public static class_2487 method_10629(InputStream in, class_2505 tracker) throws IOException {
        return method_10625(new DataInputStream(new GZIPInputStream(in)), tracker);
    }

    /** readCompound: the root compound (its name is skipped) */
    public static class_2487 method_10625(DataInput in, class_2505 tracker) throws IOException {
        byte type = in.readByte();
        if (type != class_2520.COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (class_2487) read(in, type, tracker);
    }

    /** writeCompressed */
    public static void method_30614(class_2487 compound, Path path) throws IOException {
        try (OutputStream file = new BufferedOutputStream(Files.newOutputStream(path));
                GZIPOutputStream gzip = new GZIPOutputStream(file)) {
            DataOutputStream out = new DataOutputStream(gzip);
            out.writeByte(class_2520.COMPOUND);
            out.writeUTF("");
            write(out, compound);
            out.flush();
        }
    }

    /**
     * Every number, string and array is read into the one Value record here, where Minecraft
     * creates its own class for each type, such as NbtInt or NbtString.
     */
    private static class_2520 read(DataInput in, byte type, class_2505 tracker) throws IOException {
        return switch (type) {
            case class_2520.BYTE -> value(tracker, 9, type, in.readByte());
            case class_2520.SHORT -> value(tracker, 10, type, in.readShort());
            case class_2520.INT -> value(tracker, 12, type, in.readInt());
            case class_2520.LONG -> value(tracker, 16, type, in.readLong());
            case class_2520.FLOAT -> value(tracker, 12, type, in.readFloat());
            case class_2520.DOUBLE -> value(tracker, 16, type, in.readDouble());
            case class_2520.STRING -> {
                String s = in.readUTF();
                yield value(tracker, 36 + 2L * s.length(), type, s);
            }
            case class_2520.BYTE_ARRAY -> {
                int n = length(in, tracker, 1);
                byte[] a = new byte[n];
                in.readFully(a);
                yield new class_2487.Value(type, a);
            }
            case class_2520.INT_ARRAY -> {
                int[] a = new int[length(in, tracker, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new class_2487.Value(type, a);
            }
            case class_2520.LONG_ARRAY -> {
                long[] a = new long[length(in, tracker, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                yield new class_2487.Value(type, a);
            }
            case class_2520.LIST -> {
                tracker.push();
                byte elementType = in.readByte();
                int n = length(in, tracker, 4);
                if (elementType == class_2520.END && n > 0) throw new IOException("Missing type on ListTag");
                class_2499 list = new class_2499();
                for (int i = 0; i < n; i++) list.add(read(in, elementType, tracker));
                tracker.pop();
                yield list;
            }
            case class_2520.COMPOUND -> {
                tracker.push();
                tracker.add(48);
                class_2487 compound = new class_2487();
                for (byte t; (t = in.readByte()) != class_2520.END; ) {
                    String key = in.readUTF();
                    tracker.add(36 + 2L * key.length());
                    compound.method_10566(key, read(in, t, tracker));
                }
                tracker.pop();
                yield compound;
            }
            default -> throw new IOException("Invalid tag id: " + type);
        };
    }

    private static class_2520 value(class_2505 tracker, long bytes, byte type, Object value) {
        tracker.add(bytes);
        return new class_2487.Value(type, value);
    }

    private static int length(DataInput in, class_2505 tracker, int elementBytes) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative length " + n);
        tracker.add(24 + (long) elementBytes * n);
        return n;
    }

    private static void write(DataOutput out, class_2520 element) throws IOException {
        switch (element) {
            case class_2487 compound -> {
                for (Map.Entry<String, class_2520> e : compound.entries().entrySet()) {
                    out.writeByte(e.getValue().method_10711());
                    out.writeUTF(e.getKey());
                    write(out, e.getValue());
                }
                out.writeByte(class_2520.END);
            }
            case class_2499 list -> {
                out.writeByte(list.isEmpty() ? class_2520.END : list.get(0).method_10711());
                out.writeInt(list.size());
                for (class_2520 e : list) write(out, e);
            }
            case class_2487.Value v -> {
                switch (v.value()) {
                    case Byte b -> out.writeByte(b);
                    case Short s -> out.writeShort(s);
                    case Integer i -> out.writeInt(i);
                    case Long l -> out.writeLong(l);
                    case Float f -> out.writeFloat(f);
                    case Double d -> out.writeDouble(d);
                    case String s -> out.writeUTF(s);
                    case byte[] a -> {
                        out.writeInt(a.length);
                        out.write(a);
                    }
                    case int[] a -> {
                        out.writeInt(a.length);
                        for (int i : a) out.writeInt(i);
                    }
                    case long[] a -> {
                        out.writeInt(a.length);
                        for (long l : a) out.writeLong(l);
                    }
                    default -> throw new IOException("Unknown NBT value " + v.value());
                }
            }
            default -> throw new IOException("Unknown NBT element " + element);
        }
    }
}
