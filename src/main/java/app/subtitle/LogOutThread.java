/*
 * Sends an XML-RPC LogOut call carrying the session token on its own thread, because Android
 * rejects network work on the main thread.
 */
package app.subtitle;

import android.util.Log;

import de.timroes.axmlrpc.XMLRPCClient;

public class LogOutThread extends Thread {

    public final XmlRpcClient client;
    public final String token;

    public LogOutThread(XmlRpcClient client, String token) {
        this.client = client;
        this.token = token;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        XMLRPCClient rpcClient = this.client.rpcClient;
        // Without an RPC client there is nothing to log out of. Any failure of the call is only
        // logged as a warning and then swallowed.
        if (rpcClient != null) {
            try {
                rpcClient.call("LogOut", this.token);
            } catch (Exception e) {
                Log.w("subtitles", "XMLRPCException", e);
            }
        }
    }
}
