/*
 * Stand-in for the app's backend (cloud config and server list), which can't be had here.
 * A JDK HttpServer on 127.0.0.1 that serves GET /cloud (cloud.json) and GET /servers (servers.json)
 * from this folder, read relative to the project root on every request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BackendServer {
    private final HttpServer server;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cloud", exchange -> serve(exchange, "cloud.json"));
        server.createContext("/servers", exchange -> serve(exchange, "servers.json"));
        server.start();
        return new BackendServer(server);
    }

    private static void serve(HttpExchange exchange, String file) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = Files.readAllBytes(Paths.get("stubs", "backend", file));
        } catch (IOException e) {
            body = e.toString().getBytes();
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

}
