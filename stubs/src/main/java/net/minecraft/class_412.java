/*
 * Opens no network connection, unlike the game, and the address goes unused.
 */
package net.minecraft;

/** ConnectScreen: connects to a server. No game server exists here, so it joins the stand-in's flat world at once. */
public final class class_412 {
    private class_412() {
    }

    /** connect: joins with that server's info set, so that the client reports it as the current server */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
            boolean quickPlay, class_9112 cookieStorage) {
        client.standinJoinWorld(info);
    }
}
