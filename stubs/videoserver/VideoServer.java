// Stand-in for the app's video server behind ANMTNMSG_Util_class.base_url, which can't be had here.
// It serves the .mp4 clips of one folder, read anew on each request:
//   POST /getvideostatusfortest.php  -> {"data":{"posts":[{"file_name":<clip URL>,"filesize":<bytes>}]}}
//   GET  /<clip>.mp4                 -> the clip, with Content-Length
//   GET  /thumbs/<clip>.webp         -> <folder>/thumbs/<clip>.webp where there is one
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoServer {
    private final File folder;
    private final HttpServer server;

    public VideoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.equals("/getvideostatusfortest.php") && exchange.getRequestMethod().equals("POST")) {
                exchange.getRequestBody().readAllBytes();
                String host = exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, videoList("http://" + host + "/").getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(folder, path.substring(1));
            boolean served = path.matches("/[^/]+\\.mp4") || path.matches("/thumbs/[^/]+\\.webp");
            if (exchange.getRequestMethod().equals("GET") && served && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private String videoList(String base) throws JSONException {
        JSONArray posts = new JSONArray();
        File[] clips = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
        if (clips != null) {
            Arrays.sort(clips);
            for (File clip : clips) {
                posts.put(new JSONObject()
                        .put("file_name", base + clip.getName())
                        .put("filesize", String.valueOf(clip.length())));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("posts", posts)).toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
