/*
 * Stand-in for the subtitle server that the app's XML-RPC subtitle client (opensub4j) talks to, an
 * outside host: an XML-RPC server over HTTP on loopback (the served Apache XML-RPC WebServer) that
 * answers LogIn, LogOut, SearchSubtitles and DownloadSubtitles over one folder of subtitle files.
 * A subtitle file is named "<title>[.<lang>].<ext>" (lang a three-letter code, "eng" when absent).
 * Search by movie hash and byte size finds the subtitles whose title is the name of a video in the
 * folder with that hash and size; search by text finds those whose name holds every word of the
 * query. A download carries the file as the protocol encodes it: base64 of its gzipped bytes.
 * Started by the tests and the start command; the setting "subtitle_server_url" points the app's
 * client at url().
 */
package standin.subtitles;

import com.github.wtekiela.opensub4j.impl.OpenSubtitlesFileHashCalculator;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public final class SubtitleServerStandIn {
    private static final List<String> SUBTITLE_TYPES = Arrays.asList("srt", "ass", "ssa", "stl", "scc", "smi", "ttml", "vtt", "txt");
    private static final List<String> METHODS = Arrays.asList("LogIn", "LogOut", "SearchSubtitles", "DownloadSubtitles");

    private final File folder;
    private final WebServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Serves folder on a free loopback port. */
    public SubtitleServerStandIn(File folder) throws IOException {
        this.folder = folder;
        server = new WebServer(0, InetAddress.getLoopbackAddress());
        server.getXmlRpcServer().setHandlerMapping(name -> {
            if (!METHODS.contains(name)) {
                throw new XmlRpcNoSuchHandlerException("No such method: " + name);
            }
            return request -> call(name, request);
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/xml-rpc";
    }

    public void stop() {
        server.shutdown();
    }

    private Object call(String method, XmlRpcRequest request) throws XmlRpcException {
        Map<String, Object> answer = new HashMap<>();
        // Processing time is always 0 here, unlike the real service, which reports the time it
        // took.
        answer.put("seconds", 0.0);
        if (method.equals("LogIn")) {
            String token = UUID.randomUUID().toString();
            // LogIn ignores its arguments and always issues a fresh token, unlike the real
            // service, which checks the account.
            tokens.add(token);
            answer.put("token", token);
        } else if (!tokens.contains(String.valueOf(request.getParameter(0)))) {
            answer.put("status", "401 Unauthorized");
            return answer;
        } else if (method.equals("LogOut")) {
            tokens.remove(String.valueOf(request.getParameter(0)));
        } else if (method.equals("SearchSubtitles")) {
            List<Object> rows = new ArrayList<>();
            for (Object criteria : (Object[]) request.getParameter(1)) {
                search((Map<?, ?>) criteria, rows);
            }
            answer.put("data", rows.toArray());
        } else {
            List<Object> files = new ArrayList<>();
            List<File> subtitles = subtitles();
            for (Object id : (Object[]) request.getParameter(1)) {
                int index = Integer.parseInt(String.valueOf(id)) - 1;
                if (index >= 0 && index < subtitles.size()) {
                    Map<String, Object> file = new HashMap<>();
                    file.put("idsubtitlefile", String.valueOf(index + 1));
                    file.put("data", encode(subtitles.get(index)));
                    files.add(file);
                }
            }
            answer.put("data", files.toArray());
        }
        answer.put("status", "200 OK");
        return answer;
    }

    /** The folder's subtitle files in name order; a file's id is its place in this list, from 1. */
    private List<File> subtitles() {
        List<File> list = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (SUBTITLE_TYPES.contains(extension(f.getName()))) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private void search(Map<?, ?> criteria, List<Object> rows) throws XmlRpcException {
        String languages = String.valueOf(criteria.get("sublanguageid"));
        Object hash = criteria.get("moviehash");
        Object size = criteria.get("moviebytesize");
        Object query = criteria.get("query");
        List<String> titles = new ArrayList<>();
        if (hash != null && size != null) {
            File[] files = folder.listFiles();
            for (File f : files == null ? new File[0] : files) {
                try {
                    if (!SUBTITLE_TYPES.contains(extension(f.getName())) && String.valueOf(f.length()).equals(String.valueOf(size))
                            && new OpenSubtitlesFileHashCalculator().calculateHash(f).equals(hash)) {
                        titles.add(f.getName().substring(0, f.getName().lastIndexOf('.') + 1));
                    }
                } catch (IOException e) {
                    throw new XmlRpcException("cannot read " + f, e);
                }
            }
        } else if (query == null) {
            return;
        }
        List<File> subtitles = subtitles();
        for (int i = 0; i < subtitles.size(); i++) {
            String name = subtitles.get(i).getName();
            String[] parts = name.split("\\.");
            String language = parts.length > 2 && parts[parts.length - 2].length() == 3 ? parts[parts.length - 2] : "eng";
            if (!languages.isEmpty() && !languages.equals("all") && !Arrays.asList(languages.split(",")).contains(language)) {
                continue;
            }
            boolean match = false;
            if (hash != null) {
                for (String title : titles) {
                    match |= name.startsWith(title);
                }
            } else {
                match = true;
                for (String word : String.valueOf(query).toLowerCase(Locale.ROOT).split("\\s+")) {
                    match &= name.toLowerCase(Locale.ROOT).contains(word);
                }
            }
            if (match) {
                Map<String, Object> row = new HashMap<>();
                row.put("IDSubtitle", String.valueOf(i + 1));
                row.put("IDSubtitleFile", String.valueOf(i + 1));
                row.put("SubFileName", name);
                row.put("SubFormat", extension(name));
                row.put("SubLanguageID", language);
                row.put("LanguageName", new Locale(language).getDisplayLanguage(Locale.ENGLISH));
                // The download count and encoding are fixed, whatever the file holds, while the
                // real service reports counted downloads and each file's encoding.
                row.put("SubDownloadsCnt", "0");
                row.put("SubEncoding", "UTF-8");
                rows.add(row);
            }
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String encode(File file) throws XmlRpcException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(Files.readAllBytes(file.toPath()));
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new XmlRpcException("cannot read " + file, e);
        }
    }
}
