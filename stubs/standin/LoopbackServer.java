/*
 * The common part of the loopback HTTP stand-ins in stubs/standin (the mail and the subtitle
 * services): listens on a free port of the loopback address and hands each connection in turn to
 * handle(), on a daemon thread.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class LoopbackServer implements Runnable {
    public ServerSocket serverSocket;
    public Thread thread;

    /** Starts listening on a free loopback port. */
    protected void listen() throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(10000);
                handle(socket);
            } catch (Exception e) {
                // closed by stop(), or one broken request: the next accept decides
            }
        }
    }

    /** Reads one request from the connection and writes its answer. */
    public abstract void handle(Socket socket) throws Exception;
}
