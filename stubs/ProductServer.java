/*
 * Stand-in for the product server that the frame and emoji lists call
 * (https://api.example/birthday/api/getproducts), which can't be had here.
 * Run: java stubs/ProductServer.java PORT [DATA_FILE], then start the app with
 * -Dbirthday.baseUrl=http://127.0.0.1:PORT/
 * It answers POST /api/getproducts from products.tsv and serves each product's placeholder PNG
 * under /images/: "frame-RRGGBB" is a border with a clear middle, "emoji-RRGGBB" a filled circle.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ProductServer {
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/products.tsv");
        List<String[]> products = Files.readAllLines(data).stream().skip(1).filter(l -> !l.isBlank())
                .map(l -> l.split("\t")).sorted((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]))
                .collect(Collectors.toList());
        String imageBase = "http://127.0.0.1:" + port + "/images/";

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/getproducts", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod()) || form.get("categoryid") == null) {
                send(exchange, 400, "application/json", "{\"message\":\"typeId and categoryid are required\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String lastPid = form.getOrDefault("lastpid", "");
            int after = lastPid.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(lastPid);
            int limit = Integer.parseInt(form.getOrDefault("pagelimit", "20"));
            String items = products.stream()
                    .filter(p -> p[0].equals(form.get("typeId")) && p[1].equals(form.get("categoryid")) && Integer.parseInt(p[2]) > after)
                    .limit(limit)
                    .map(p -> String.format("{\"categoryid\":\"%s\",\"typeId\":\"%s\",\"pid\":\"%s\",\"title\":\"%s\",\"description\":\"%s\","
                            + "\"imagelink\":\"%s%s.png\",\"audiolink\":\"\",\"videolink\":\"\",\"urllink\":\"\",\"totaldownload\":\"0\","
                            + "\"totalview\":\"0\",\"status\":\"1\"}", p[1], p[0], p[2], p[3], p[4], imageBase, p[5]))
                    .collect(Collectors.joining(","));
            send(exchange, 200, "application/json", ("{\"data\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "").replace(".png", "");
            String[] parts = name.split("-");
            if (parts.length != 2 || !parts[1].matches("[0-9A-Fa-f]{6}")) {
                send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean frame = parts[0].equals("frame");
            BufferedImage image = frame ? new BufferedImage(400, 600, BufferedImage.TYPE_INT_ARGB)
                    : new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(parts[1], 16)));
            if (frame) {
                g.fillRect(0, 0, 400, 600);
                g.setComposite(java.awt.AlphaComposite.Clear);
                g.fillRect(30, 30, 340, 540);
            } else {
                g.fillOval(4, 4, 120, 120);
            }
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        });
        server.start();
        System.out.println("Product server stand-in on http://127.0.0.1:" + port + "/");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
