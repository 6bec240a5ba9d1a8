package aby.slidinguu.panel;

// Moved aside from DeferredAction (this file stays out of the build): its library role, action 1,
// NanoHTTPD's server runnable (the accept loop; app.server.LocalServer/ClientHandler are renamed
// NanoHTTPD internals). Nothing creates action 1; the cast file server is the real library
// (app.common.FileServer).
import app.server.ClientHandler;
import app.server.LocalServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class DeferredActionLibraryRoles implements Runnable {
    public final Object target;

    public DeferredActionLibraryRoles(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        this.acceptClients();
    }

    /**
     * accept blocks, so this loop occupies its thread until the server socket closes.
     */
    private void acceptClients() {
        do {
            try {
                Socket socket = ((LocalServer) this.target).serverSocket.accept();
                LocalServer server = (LocalServer) this.target;

                // clients is changed only while holding the server's monitor, the lock other users
                // of the list must take.
                synchronized (server) {
                    server.clients.add(socket);
                }

                // Reads on this socket throw after 5000 ms of silence, so a quiet client cannot
                // hold its handler indefinitely.
                socket.setSoTimeout(5000);
                InputStream inputStream = socket.getInputStream();
                ((LocalServer) this.target).threadPool.dispatch(new ClientHandler(this, socket, inputStream));
            } catch (IOException e) {
                // failed connections are skipped; the loop ends once the server socket is closed
            }
        } while (!((LocalServer) this.target).serverSocket.isClosed());
    }
}
