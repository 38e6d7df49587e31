package com.velvoza.altytud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a socket to check_connexion.host:check_connexion.port (system properties) on the calling
 * thread and tells the callback whether it connected.
 */
public class CheckConnexion {

    public interface Callback {
        void onResult(boolean hasConnexion);
    }

    private static final int TIMEOUT = 3000;

    public CheckConnexion(Callback callback) {
        String host = System.getProperty("check_connexion.host", "www.google.com");
        int port = Integer.getInteger("check_connexion.port", 443);

        boolean hasConnexion;
        try (Socket socket = new Socket()) {
            // An unknown host leaves the address unresolved and connect fails.
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            hasConnexion = true;
        } catch (IOException e) {
            hasConnexion = false;
        }
        callback.onResult(hasConnexion);
    }
}
