/*
 * Stand-in for the game's push notification server, which can't be had here: a small HTTP server
 * on the loopback address and a free port, started by the example and the tests, whose url() is
 * passed to the plug-in as its serverURL. It accepts the plug-in's three requests
 * (enterDetailsAndroid1.0.php, enterDetailsAmazon1.0.php, enterNotifyPushAndroid1.0.php), keeps each
 * one's query and decoded parameters, answers "OK", and serves a placeholder image at imageUrl()
 * for image_url pushes.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class PushServer {

    /** One request: the script called, its raw query and its decoded parameters. */
    public static final class Request {
        public final String script;
        public final String query;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(String script, String query) {
            this.script = script;
            this.query = query == null ? "" : query;
            for (String pair : this.query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        @Override
        public String toString() {
            return script + " " + params;
        }
    }

    private static final String[] SCRIPTS = {"enterDetailsAndroid1.0.php", "enterDetailsAmazon1.0.php", "enterNotifyPushAndroid1.0.php"};

    private final HttpServer server;
    private final List<Request> untaken = new ArrayList<>();

    private PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PushServer start() throws IOException {
        return new PushServer();
    }

    /** The serverURL to give the plug-in; it ends in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String imageUrl() {
        return url() + "placeholder.png";
    }

    /** The oldest request to script not taken before, waiting up to timeoutMs; null if none came. */
    public synchronized Request take(String script, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Request request : untaken) {
                if (request.script.equals(script)) {
                    untaken.remove(request);
                    return request;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath().substring(1);
        if (script.equals("placeholder.png")) {
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, Color.ORANGE.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, 200, "image/png", png.toByteArray());
        } else if (List.of(SCRIPTS).contains(script)) {
            synchronized (this) {
                Request request = new Request(script, exchange.getRequestURI().getRawQuery());
                untaken.add(request);
                notifyAll();
            }
            reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
