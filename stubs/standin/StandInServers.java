// Stand-in for the Facebook web side (pages, name lookup, pictures) on 127.0.0.1:18080 and the app's backend (HTTP proxy) on 127.0.0.1:18081.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * Pages, name lookups and pictures are built from FacebookData rather than fetched from Facebook,
 * and backend users are kept only in a map that is lost when the process exits.
 */
public class StandInServers {
    static final String HINT = "A friend that you both have, shown on this page as a hint about the person";
    private static boolean started;
    private static FacebookData data;
    private static final Map<String, String> names = new HashMap<String, String>();
    private static final Map<String, String[]> users = new HashMap<String, String[]>();

    public static synchronized void start() {
        if (started) return;
        data = FacebookData.load();
        names.put(data.account[0], data.account[1]);
        for (String[] f : data.friends) names.put(f[0], f[1]);
        serve(18080, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                facebook(ex);
            }
        });
        serve(18081, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                backend(ex);
            }
        });
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    private static void serve(int port, HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", handler);
            server.start();
        } catch (BindException e) {
            // already running
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void facebook(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI());
        StringBuilder b = new StringBuilder();
        if (path.equals("/friends")) {
            b.append("<html><head><title>Friends</title></head><body><h1>Friends of ").append(data.account[1])
                    .append("</h1><script>var standinFriends = {\"list\":[");
            for (int i = 0; i < data.friends.size(); i++) {
                b.append(i > 0 ? "," : "").append('"').append(data.friends.get(i)[0]).append("-2\"");
            }
            b.append("]};</script></body></html>");
        } else if (path.equals("/people")) {
            b.append("<html><head><title>People you may know</title></head><body>");
            int mutuals = 0;
            for (String[] f : data.friends) {
                b.append("<div class=\"standin-person\"><a class=\"standin-name\" href=\"/profile.php?id=").append(f[0])
                        .append("\" title=\"").append(f[1]).append("\">").append(f[1]).append("</a>");
                boolean inside = mutuals % 2 == 0;
                if (f[2].length() > 0 && inside) {
                    b.append("<p><span title=\"").append(HINT).append("\">").append(f[2]).append("</span> is a mutual friend</p>");
                }
                b.append("</div>");
                if (f[2].length() > 0 && !inside) {
                    b.append("<p class=\"mutual\"><a title=\"").append(HINT).append("\">").append(f[2])
                            .append("</a> and others are mutual friends</p>");
                }
                if (f[2].length() > 0) mutuals++;
            }
            b.append("<div class=\"standin-end\">End of list</div></body></html>");
        } else if (path.equals("/home.php")) {
            b.append("<html><head><title>Home</title></head><body><h1>News feed</h1><p>Welcome, ")
                    .append(data.account[1]).append("</p></body></html>");
        } else if (path.equals("/names") && q.containsKey("ids")) {
            b.append('{');
            for (String id : q.get("ids").split(",")) {
                if (!names.containsKey(id)) continue;
                b.append(b.length() > 1 ? "," : "").append('"').append(id).append("\":{\"name\":\"")
                        .append(json(names.get(id))).append("\"}");
            }
            send(ex, 200, "application/json", b.append('}').toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.startsWith("/picture/") && path.endsWith(".png")) {
            // Each picture is a plain 64x64 square colored from the id's hash, not a real profile
            // photo.
            String id = path.substring(9, path.length() - 4);
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(id.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
            return;
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void backend(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI());
        String id = q.get("face_id");
        String act = q.get("do");
        String answer;
        synchronized (users) {
            String[] user = id == null ? null : users.get(id);
            if (id == null || id.length() == 0) {
                answer = "{\"ResponseCode\":\"0\"}";
            } else if (path.endsWith("/gcm.php") && "add_user".equals(act)) {
                if (user == null) {
                    String email = q.containsKey("email") ? q.get("email") : "";
                    users.put(id, new String[] {email, "0", "0"});
                    answer = "{\"ResponseCode\":\"2\",\"email\":\"" + json(email) + "\"}";
                } else {
                    answer = "{\"ResponseCode\":\"1\",\"email\":\"" + json(user[0]) + "\",\"shared\":\"" + user[1]
                            + "\",\"rated\":\"" + user[2] + "\"}";
                }
            } else if (path.endsWith("/action.php") && ("update_share".equals(act) || "update_rate".equals(act))) {
                if (user == null) {
                    answer = "{\"ResponseCode\":\"0\"}";
                } else {
                    user["update_share".equals(act) ? 1 : 2] = "1";
                    answer = "{\"ResponseCode\":\"1\"}";
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<String, String>();
        if (uri.getRawQuery() == null) return q;
        for (String pair : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException e) {
                // not encoded: keep as sent
            } catch (java.io.UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            q.put(k, v);
        }
        return q;
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
