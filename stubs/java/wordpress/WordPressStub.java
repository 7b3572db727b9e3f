/*
 * Stand-in for the two servers the app calls and that can't be had here: the WordPress site at
 * Constant.DOMAIN (https://articles.example/) and the connectivity check's https://www.example.com.
 * An HTTPS server on 127.0.0.1:443 that serves a site folder: GET /wp-json/wp/v2/posts answers the
 * folder's posts.json, each post reduced to the members that "fields" lists, at most "per_page" of
 * them; any other path answers the folder's file at that path; www.example.com answers 200.
 * Its key is the key store that the JVM options name as trust store (see pom.xml).
 */
package wordpress;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WordPressStub {

    public static HttpsServer start(File site) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(site, path);
            File posts = new File(site, "posts.json");
            byte[] body = new byte[0];
            int status = 200;
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("www.example.com")) {
                // the connectivity check only needs the 200
            } else if (path.equals("/wp-json/wp/v2/posts") && posts.isFile()) {
                body = posts(posts, exchange.getRequestURI().getQuery());
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static byte[] posts(File postsFile, String query) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        // There is no upper bound on per_page here, while WordPress rejects values above 100 with
        // a 400 error.
        int perPage = Integer.parseInt(parameters.getOrDefault("per_page", "10"));
        JsonArray answer = new JsonArray();
        try (FileReader reader = new FileReader(postsFile)) {
            // Posts come back in file order; WordPress orders them newest first unless told
            // otherwise.
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                if (answer.size() == perPage) break;
                JsonObject post = element.getAsJsonObject();
                JsonObject reduced = new JsonObject();
                for (String field : parameters.getOrDefault("fields", String.join(",", post.keySet())).split(",")) {
                    if (post.has(field)) reduced.add(field, post.get(field));
                }
                answer.add(reduced);
            }
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }
}
