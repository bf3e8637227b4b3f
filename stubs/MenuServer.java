/*
 * Stand-in for the menu web service at Config.WEB_SERVER_URL_ROOT, which can't be had here.
 * Run it as: java stubs/MenuServer.java PORT FOLDER
 * It is reached as the app's HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so it
 * answers by the request's path alone: /app/today/menu-list/ with FOLDER/menu.json, and any other
 * /app/<path> with the file FOLDER/<path>; 404 for what the folder lacks. Each request is printed as
 * "METHOD PATH STATUS".
 */

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class MenuServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath().substring("/app/".length());
            File file = new File(folder, path.equals("today/menu-list/") ? "menu.json" : path);
            int status = file.isFile() ? 200 : 404;
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
            if (status == 404) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/json");
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Menu service stand-in on port " + port + " serving " + folder);
    }
}
