package aby.slidinguu.panel;

// Moved aside from DeferredAction (this file stays out of the build): its library role, action 1,
// NanoHTTPD's server runnable (the accept loop; app.server.LocalServer/ClientHandler are renamed
// NanoHTTPD internals). Nothing creates action 1; the cast file server is the real library
// (app.common.FileServer).
import app.config.ConfigEntry;
import app.config.ConfigUpdater;
import app.remote.TaskSource;
import app.server.ClientHandler;
import app.server.LocalServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * target must be the LocalServer; run occupies the calling thread until that server's socket
 * closes.
 */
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
        // The do-while calls accept once before isClosed is ever checked. On a socket that is
        // already closed, accept throws, the catch swallows it and the loop exits.
        do {
            try {
                // accept blocks until a client connects or the server socket is closed.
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
                // The stream is obtained here on the accept thread and handed to the handler
                // together with its socket.
                InputStream inputStream = socket.getInputStream();
                ((LocalServer) this.target).threadPool.dispatch(new ClientHandler(this, socket, inputStream));
            } catch (IOException e) {
                // failed connections are skipped; the loop ends once the server socket is closed
            }
        } while (!((LocalServer) this.target).serverSocket.isClosed());
    }

    // Also moved aside from DeferredAction: action 11, Firebase Remote Config's realtime-connection
    // retry (ConfigUpdater, backoff metadata, obfuscated Task calls); nothing in the app creates it.
    private void realtimeRetry() {
        switch (11) {
            case 11: {
                ConfigUpdater updater = (ConfigUpdater) this.target;
                // When canMakeConnection is false nothing happens: no retry is scheduled and no
                // task is started.
                if (updater.canMakeConnection()) {
                    ConfigEntry entry = updater.metadataClient.getBackoffMetadata();
                    long currentTimeMillis = System.currentTimeMillis();
                    // While the backoff end time is still ahead, the connection is rescheduled and
                    // no requests are made.
                    if (new Date(currentTimeMillis).before(entry.backoffEndTime)) {
                        updater.retryLater();
                    } else {
                        TaskSource taskSource = (TaskSource) updater.taskSource;
                        Task tokenTask = taskSource.requestToken();
                        Task idTask = taskSource.requestId();
                        Task combinedTask = Tasks.f(tokenTask, idTask);
                        androidx.transition.a_2 continuation = new androidx.transition.a_2(updater, tokenTask, idTask, 6);
                        // One executor runs both the continuation and the final listener.
                        ScheduledExecutorService executor = updater.scheduledExecutor;
                        Task connectionTask = combinedTask.j(executor, continuation);
                        Tasks.f(connectionTask)
                                .i(executor, new androidx.privacysandbox.ads.adservices.java.internal.a_2(8, updater, connectionTask));
                    }
                }
                break;
            }
        }
    }
}
