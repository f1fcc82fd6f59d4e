package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the web services ip-api.com and api.ipify.org, which no machine here reaches.
 * stubs/hosts points both names at 127.0.0.1, where this serves them on ports 80 and 443 (TLS with
 * the api.ipify.org key in the JVM's trustStore, stubs/ipify.p12). "/" answers the caller's own
 * address as plain text, as ipify does. "/json/<address>" answers ip-api's JSON for the range of
 * stubs/ip-ranges.csv that holds the address, or "status":"fail" with a message. Other paths: 404.
 */
public class IpServices {
    public static void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(HttpServer.create(), 80);
        serve(https, 443);
    }

    static void serve(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyServed) {
            // Robolectric may load this class in more than one sandbox: the first one serves.
            return;
        }
        server.createContext("/", IpServices::answer);
        server.start();
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        String type = "text/plain";
        if (path.equals("/")) {
            body = exchange.getRemoteAddress().getAddress().getHostAddress();
        } else if (path.startsWith("/json/")) {
            try {
                body = lookUp(path.substring("/json/".length())).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            type = "application/json";
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static JSONObject lookUp(String query) throws IOException, JSONException {
        JSONObject reply = new JSONObject().put("query", query);
        long address = toNumber(query);
        // Names and IPv6 addresses fail here, but ip-api looks those up too.
        if (address < 0)
            return reply.put("status", "fail").put("message", "invalid query");
        InetAddress inet = InetAddress.getByName(query); // a dotted address: no name is looked up
        if (inet.isSiteLocalAddress())
            return reply.put("status", "fail").put("message", "private range");
        if (inet.isLoopbackAddress() || inet.isLinkLocalAddress() || inet.isAnyLocalAddress() || inet.isMulticastAddress())
            return reply.put("status", "fail").put("message", "reserved range");
        List<String> lines = Files.readAllLines(Paths.get("stubs/ip-ranges.csv"), StandardCharsets.UTF_8);
        String[] names = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",");
            if (toNumber(values[0]) <= address && address <= toNumber(values[1])) {
                reply.put("status", "success");
                for (int i = 2; i < names.length; i++)
                    reply.put(names[i], names[i].matches("lat|lon") ? Double.valueOf(values[i]) : values[i]);
                return reply;
            }
        }
        // ip-api answers for any public address, but here one outside the file fails.
        return reply.put("status", "fail").put("message", "not in the stand-in's data");
    }

    /**
     * The dotted IPv4 address as a number, or -1 when it isn't one.
     */
    static long toNumber(String address) {
        if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
            return -1;
        long number = 0;
        for (String part : address.split("\\.")) {
            if (Integer.parseInt(part) > 255)
                return -1;
            number = number * 256 + Integer.parseInt(part);
        }
        return number;
    }
}
