// Stand-in for the Korean public data portal's bicycle-rental station API
// (openapi/tn_pubr_public_bcycl_lend_api), which can't be reached from here: a small HTTP server
// on 127.0.0.1 that builds the response XML from the stations in bicycle-stations.tsv beside
// it, one <item> a station, honouring numOfRows and pageNo (pages count from 1). A station with
// no value leaves its element empty. The numbered tags "11" to "18" that the app also reads are
// not XML names, so the data has none. The app's URL stays as it is: the run points the JVM's HTTP
// proxy setting (http.proxyHost / http.proxyPort) at this server, which answers by path.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BicycleApiServer {

    public static final String PATH = "/openapi/tn_pubr_public_bcycl_lend_api";
    static final Path STATIONS = Path.of("stubs/host/stubs/bicycle-stations.tsv");

    private BicycleApiServer() {
    }

    /** Starts the server on a free port of 127.0.0.1; stop it with stop(0). */
    public static HttpServer start() throws IOException {
        List<String> lines = Files.readAllLines(STATIONS, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> answer(exchange, lines));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String> lines) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        // Only numOfRows and pageNo are read: serviceKey and every other parameter are ignored and
        // the header always reports code 00, while the real portal rejects a request that carries
        // no registered key.
        int rows = Integer.parseInt(query.getOrDefault("numOfRows", "10"));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("pageNo", "1")));
        String[] tags = lines.get(0).split("\t");
        int total = lines.size() - 1;

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><header>"
                + "<resultCode>00</resultCode><resultMsg>NORMAL SERVICE.</resultMsg></header><body><items>\n");
        for (long i = (long) (page - 1) * rows + 1; i <= total && i <= (long) page * rows; i++) {
            String[] values = lines.get((int) i).split("\t", -1);
            xml.append("<item>");
            for (int t = 0; t < tags.length; t++) {
                xml.append('<').append(tags[t]).append('>').append(escape(values[t])).append("</").append(tags[t]).append('>');
            }
            xml.append("</item>\n");
        }
        xml.append("</items><numOfRows>").append(rows).append("</numOfRows><pageNo>").append(page)
                .append("</pageNo><totalCount>").append(total).append("</totalCount></body></response>\n");

        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
