/*
 * Stand-in for the ad server that the SDK talks to (RequestApi.BASEURL). The real one is an outside
 * ad service and is not rebuilt here: this plain server answers what the SDK asks of it, on
 * 127.0.0.1, from the files in DATA_DIR. JDK only.
 *
 *   java stubs/AdServer.java PORT DATA_DIR
 *
 * POST /ts/list_icons  the ads in DATA_DIR/ads.json; a fileUrl, logo or imgUrl starting with "/"
 *                      gets this server's base in front
 * POST /data/count     appends the posted JSON, one line each, to DATA_DIR/counts.log
 * GET  anything else   the file under DATA_DIR, with Range: bytes=a-b answered 206; 404 if none
 * Every request is logged to DATA_DIR/access.log as "METHOD path [range] [body]".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad server stand-in on " + base(server));
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one). */
    public static HttpServer start(int port, final File dataDir) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dataDir, base(server));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange, File dataDir, String base) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] body = exchange.getRequestBody().readAllBytes();
        append(new File(dataDir, "access.log"), method + " " + path + (range == null ? "" : " " + range)
                + (body.length == 0 ? "" : " " + new String(body, StandardCharsets.UTF_8)));
        if ("POST".equals(method) && "/ts/list_icons".equals(path)) {
            String ads = Files.readString(new File(dataDir, "ads.json").toPath())
                    .replaceAll("\"(fileUrl|logo|imgUrl)\"(\\s*):(\\s*)\"/", "\"$1\"$2:$3\"" + base + "/");
            send(exchange, 200, "application/json", reply("{\"ads\":" + ads + "}"));
        } else if ("POST".equals(method) && "/data/count".equals(path)) {
            append(new File(dataDir, "counts.log"), new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, "application/json", reply("{}"));
        } else if ("GET".equals(method)) {
            File file = new File(dataDir, path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
            } else {
                send(exchange, 200, "application/octet-stream", data);
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] reply(String body) {
        return ("{\"code\":100,\"remark\":\"ok\",\"time\":" + System.currentTimeMillis() + ",\"body\":" + body + "}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static synchronized void append(File file, String line) throws IOException {
        Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
