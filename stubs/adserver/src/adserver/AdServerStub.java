/*
 * Stand-in for the ad server, which can't be had here. It answers /sp_ad/sp/ad2.jsp?sid=... with
 * the next answer that inventory.tsv holds for that site id (Type -2, "no ad", for an unknown
 * one; an answer of three digits is sent as that HTTP status with no body) and serves the
 * placeholder images under /ads/images/ from images/, over HTTPS with the certificate in
 * adserver.p12. The JVM's hosts file (stubs/adserver/hosts) points the code's host names at this
 * machine, and the JVM trusts adserver.p12 (both set in the pom's argLine).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServerStub {
  /** Ad requests answered so far. */
  public final AtomicInteger requests = new AtomicInteger();

  private final Path folder;
  private final Map<String, List<String>> inventory = new HashMap<>();
  private final Map<String, Integer> next = new HashMap<>();
  private HttpsServer server;

  public AdServerStub(String folder) throws IOException {
    this.folder = Path.of(folder);
    for (String line : Files.readAllLines(this.folder.resolve("inventory.tsv"))) {
      int tab = line.indexOf('\t');
      if (!line.startsWith("#") && tab > 0) {
        inventory.computeIfAbsent(line.substring(0, tab), k -> new ArrayList<>()).add(line.substring(tab + 1));
      }
    }
  }

  public void start(int port) throws IOException, GeneralSecurityException {
    char[] password = "adserver".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(folder.resolve("adserver.p12"))) {
      keys.load(in, password);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/sp_ad/sp/ad2.jsp", this::answerAd);
    server.createContext("/ads/images/", this::serveImage);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void answerAd(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getQuery();
    String sid = (query != null && query.startsWith("sid=")) ? query.substring(4) : "";
    List<String> ads = inventory.get(sid);
    String answer = "{\"Type\":\"-2\"}";
    if (ads != null) {
      int index = next.getOrDefault(sid, 0);
      answer = ads.get(index % ads.size());
      next.put(sid, index + 1);
    }
    requests.incrementAndGet();
    if (answer.matches("[0-9]{3}")) {
      send(exchange, Integer.parseInt(answer), "text/plain", new byte[0]);
    } else {
      send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }
  }

  private void serveImage(HttpExchange exchange) throws IOException {
    Path file = folder.resolve("images").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
    if (!Files.isRegularFile(file)) {
      send(exchange, 404, "text/plain", new byte[0]);
      return;
    }
    String type = file.toString().endsWith(".gif") ? "image/gif" : "image/png";
    send(exchange, 200, type, Files.readAllBytes(file));
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
