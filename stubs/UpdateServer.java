// Stand-in for the site's update server (https://appsite.example/ajaxapp.php), which can't be had
// here. Start: java stubs/UpdateServer.java LATEST [KEYSTORE]
// It listens on 127.0.0.1:443 with a self-signed certificate for appsite.example, made with the
// JDK's keytool into KEYSTORE (default target/update-server.p12, password changeit) when that file
// is missing. A POST with setting=getversion gets LATEST back when LATEST is newer than the posted
// value, else an empty body; other settings get an empty body.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the key store into a TLS context, then serves /ajaxapp.php by splitting the request body
 * into decoded form fields and passing the posted value with LATEST to isNewer, which reads
 * missing or non-numeric parts as 0: for 9.1 against 1.0 it compares 9 with 1 and replies 9.1.
 */
public class UpdateServer {
  static final char[] PASSWORD = "changeit".toCharArray();

  public static void main(String[] args) throws Exception {
    String latest = args[0];
    File keystore = new File(args.length > 1 ? args[1] : "target/update-server.p12");
    if (!keystore.exists()) {
      String keytool = System.getProperty("java.home") + "/bin/keytool";
      Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "appsite", "-keyalg", "RSA",
          "-dname", "CN=appsite.example", "-ext", "SAN=dns:appsite.example", "-validity", "3650",
          "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit")
          .inheritIO().start();
      if (p.waitFor() != 0) {
        throw new IllegalStateException("keytool failed");
      }
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keystore)) {
      ks.load(in, PASSWORD);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASSWORD);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/ajaxapp.php", exchange -> {
      Map<String, String> form = new HashMap<>();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : body.split("&")) {
        String[] kv = pair.split("=", 2);
        form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
      }
      String reply = "POST".equals(exchange.getRequestMethod())
          && "getversion".equals(form.get("setting"))
          && isNewer(latest, form.getOrDefault("value", "")) ? latest : "";
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    System.out.println("update server on 127.0.0.1:443, latest " + latest);
  }

  /** Compares dotted versions part by part as numbers: 1.10 is newer than 1.9. */
  static boolean isNewer(String latest, String current) {
    String[] a = latest.split("\\."), b = current.split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
      if (x != y) {
        return x > y;
      }
    }
    return false;
  }

  static int number(String part) {
    try {
      return Integer.parseInt(part.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
