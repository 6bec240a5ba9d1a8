package app.common;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.SimpleWebServer;

/**
 * The cast file server on port 8090 (NanoHTTPD's SimpleWebServer): it serves the files of the
 * folders handed to setRootDir, so the cast device can fetch the song and its art.
 */
public final class FileServer extends SimpleWebServer {

    public FileServer(String host) {
        // Starts with no folders. The last argument turns on SimpleWebServer's quiet mode.
        super(host, 8090, new ArrayList<File>(), true);
        // requests read the list on the server's threads while the service adds folders
        rootDirs = new CopyOnWriteArrayList<>(rootDirs);
    }

    /** Serves the files of dir too (the song's folder, the album art folder). */
    public void setRootDir(File dir) {
        // SimpleWebServer answers every request with an error while one of its folders is gone
        rootDirs.removeIf(root -> !root.isDirectory());
        // Each folder is added only once.
        if (!rootDirs.contains(dir)) {
            rootDirs.add(dir);
        }
    }
}
