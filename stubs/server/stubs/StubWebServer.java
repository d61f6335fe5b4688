/*
 * Each request maps to root/HOST/PATH, and the raw query becomes part of the file name, so the
 * same path with two different queries names two different files, unlike an ordinary web server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Stand-in for the web servers the app reads (every *.example host): serves root/HOST/PATH on
 * 127.0.0.1, a query as part of the file name (PATH?QUERY), byte ranges, and folders as their
 * index.html or else as Apache-style fancy index tables.
 */
public class StubWebServer implements HttpHandler {
    private static HttpServer server;
    private static volatile File root;

    public static synchronized void start(File folder, int port) throws IOException {
        root = folder;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
            server.createContext("/", new StubWebServer());
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host").split(":")[0];
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            File file = new File(new File(root, host), path + (query == null ? "" : "?" + query));
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(ex, 403, "forbidden".getBytes());
            } else if (new File(file, "index.html").isFile()) {
                sendFile(ex, new File(file, "index.html"));
            } else if (file.isDirectory()) {
                send(ex, 200, listing(path, file).getBytes(StandardCharsets.UTF_8));
            } else if (file.isFile()) {
                sendFile(ex, file);
            } else {
                send(ex, 404, "not found".getBytes());
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the first number of a Range is read, so the end is ignored and the body always
            // runs to the end of the file, where HTTP servers stop at the end asked for.
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        long length = file.length() - start;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        ex.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /** The folder's entries, one table row each, written with no white space between rows. */
    static String listing(String path, File dir) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The sort links in the header re-sort the table on Apache, but here their query is read
        // as part of a file name.
        StringBuilder sb = new StringBuilder("<html><head><title>Index of ").append(path)
                .append("</title></head><body><h1>Index of ").append(path).append("</h1><table>")
                .append("<tr><th valign=\"top\"><img src=\"/icons/blank.gif\" alt=\"[ICO]\"></th>")
                .append("<th><a href=\"?C=N;O=D\">Name</a></th><th><a href=\"?C=M;O=A\">Last modified</a></th>")
                .append("<th><a href=\"?C=S;O=A\">Size</a></th><th><a href=\"?C=D;O=A\">Description</a></th></tr>")
                .append("<tr><td valign=\"top\"><img src=\"/icons/back.gif\" alt=\"[PARENTDIR]\"></td>")
                .append("<td><a href=\"../\">Parent Directory</a></td><td>&nbsp;</td><td align=\"right\">  - </td><td>&nbsp;</td></tr>");
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName() + (f.isDirectory() ? "/" : "");
            sb.append("<tr><td valign=\"top\"><img src=\"/icons/").append(f.isDirectory() ? "folder" : "unknown")
                    .append(".gif\" alt=\"[   ]\"></td><td><a href=\"").append(name).append("\">").append(name)
                    .append("</a></td><td align=\"right\">").append(date.format(new Date(f.lastModified())))
                    .append("  </td><td align=\"right\">").append(f.isDirectory() ? "  - " : f.length())
                    .append("</td><td>&nbsp;</td></tr>");
        }
        return sb.append("</table></body></html>").toString();
    }
}
