// Stand-in for the ad server, not the real one: serves the "More apps" list and its icons from stubs/ads on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer {

    private final File dir;
    private HttpServer server;
    private int port;

    public AdServer() {
        this(new File("stubs/ads"));
    }

    public AdServer(File dir) {
        this.dir = dir;
    }

    /**
     * Starts on an ephemeral port, or after a stop on the same port again, and returns the base
     * URL, e.g. "http://127.0.0.1:PORT/".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/MoreApp/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/MoreApp/".length());
                File file = null;
                String type = "image/png";
                if (name.equals("get_ads_json.php")) {
                    file = new File(dir, "get_ads_json.json");
                    type = "application/json";
                } else if (name.endsWith(".png") && name.indexOf('/') < 0) {
                    file = new File(dir, name);
                }
                if (file == null || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        port = server.getAddress().getPort();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
