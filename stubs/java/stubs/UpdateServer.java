/*
 * Stand-in for the app's update server (the host that OnlineService's Check posts to): a JDK
 * HttpServer on 127.0.0.1:80; the test JVM's hosts file (stubs/hosts) maps the update host here.
 * Check's POST gets {"V":1} while no package is published in its folder and
 * {"V":2,"L":"<url of the package>"} when one is; a GET of that url serves the package.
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
import java.util.Arrays;

public class UpdateServer {
    private final File folder;
    private final HttpServer server;

    public UpdateServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private File published() {
        File[] files = folder.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        return files[0];
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        File pack = published();
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/api/c.aspx")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            body = (pack == null ? "{\"V\":1}"
                    : "{\"V\":2,\"L\":\"http://" + host + "/" + pack.getName() + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (pack != null && exchange.getRequestURI().getPath().equals("/" + pack.getName())) {
            body = Files.readAllBytes(pack.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
