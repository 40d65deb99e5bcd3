package net.minecraft;

/** ServerAddress: a server's host and port, as typed ("host", "host:port" or "[ipv6]:port"). */
public final class class_639 {
    private static final class_639 INVALID = new class_639("server.invalid", 25565);

    /**
     * Kept as typed, unlike the game, whose getAddress gives the host in its ASCII (IDN) form.
     */
    private final String host;
    private final int port;

    private class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** getAddress */
    public String method_2952() { return host; }

    /** getPort */
    public int method_2954() { return port; }

    /** parse: the invalid address for text that isn't one */
    public static class_639 method_2950(String address) {
        if (address == null) return INVALID;
        String s = address.trim();
        String host = s;
        String port = null;
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            if (close < 0) return INVALID;
            host = s.substring(1, close);
            String rest = s.substring(close + 1);
            if (!rest.isEmpty()) {
                if (!rest.startsWith(":")) return INVALID;
                port = rest.substring(1);
            }
        } else {
            int colon = s.indexOf(':');
            if (colon >= 0 && colon == s.lastIndexOf(':')) {
                host = s.substring(0, colon);
                port = s.substring(colon + 1);
            }
        }
        if (host.isEmpty() || host.chars().anyMatch(Character::isWhitespace)) return INVALID;
        if (port == null) return new class_639(host, 25565);
        try {
            int p = Integer.parseInt(port);
            return p >= 0 && p <= 65535 ? new class_639(host, p) : INVALID;
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    /** isValid */
    public static boolean method_36224(String address) {
        return method_2950(address) != INVALID;
    }

    @Override
    public String toString() {
        return host.indexOf(':') >= 0 ? "[" + host + "]:" + port : host + ":" + port;
    }
}
