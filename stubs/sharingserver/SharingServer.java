/*
 * Stand-in for the video-sharing server (not to be had here): plain HTTP on loopback, on a free
 * port. GET /feeds/<name> answers that feed's JSON from feeds.json beside this file ("{server}"
 * there becomes this server's address); GET /thumbnails/<file> answers a placeholder PNG from
 * thumbnails/. Files are read from the project's root (the working directory of tests and example).
 */
package sharingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;

public final class SharingServer {
   private static final Path FILES = Paths.get("stubs", "sharingserver");
   private final HttpServer server;

   private SharingServer(HttpServer server) {
      this.server = server;
   }

   public static SharingServer start() throws IOException {
      SharingServer sharing = new SharingServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
      sharing.server.createContext("/feeds/", sharing::feed);
      sharing.server.createContext("/thumbnails/", sharing::thumbnail);
      sharing.server.start();
      return sharing;
   }

   /** The base URL, e.g. http://127.0.0.1:41234, without a trailing slash. */
   public String url() {
      return "http://127.0.0.1:" + this.server.getAddress().getPort();
   }

   public void stop() {
      this.server.stop(0);
   }

   private void feed(HttpExchange exchange) throws IOException {
      String name = exchange.getRequestURI().getPath().substring("/feeds/".length());
      String json = new String(Files.readAllBytes(FILES.resolve("feeds.json")), StandardCharsets.UTF_8);
      JSONObject feed;
      try {
         feed = new JSONObject(json.replace("{server}", this.url())).optJSONObject(name);
      } catch (Exception e) {
         throw new IOException(e);
      }
      if(feed == null) {
         this.answer(exchange, 404, "text/plain", "no feed " + name);
      } else {
         this.answer(exchange, 200, "application/json", feed.toString().getBytes(StandardCharsets.UTF_8));
      }
   }

   private void thumbnail(HttpExchange exchange) throws IOException {
      Path file = FILES.resolve("thumbnails").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
      if(Files.isRegularFile(file)) {
         this.answer(exchange, 200, "image/png", Files.readAllBytes(file));
      } else {
         this.answer(exchange, 404, "text/plain", "no thumbnail");
      }
   }

   private void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
      this.answer(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
   }

   private void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }
}
