package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** ClientCommonNetworkHandler: sends the client's packets; here each is applied at once, and the last ones are kept. */
public abstract class class_8673 {
    private static final int KEPT = 1000;

    protected final class_310 client;
    private final Deque<class_2596> sent = new ArrayDeque<>();

    protected class_8673(class_310 client) {
        this.client = client;
    }

    /** sendPacket */
    public void method_52787(class_2596 packet) {
        synchronized (sent) {
            sent.addLast(packet);
            if (sent.size() > KEPT) sent.removeFirst();
        }
        packet.standinApply(client);
    }

    /** The packets sent, oldest first (the last 1000). */
    public List<class_2596> standinSentPackets() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
