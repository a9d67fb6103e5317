// Stand-in for the status service: listens on 127.0.0.1 at args[0], prints each report, answers
// 200 if the bearer secret is args[1], else 401.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class StatusService {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            boolean ok = ("Bearer " + args[1]).equals(exchange.getRequestHeaders().getFirst("Authorization"));
            System.out.println((ok ? "Report: " : "Refused: ") + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(ok ? 200 : 401, -1);
            exchange.close();
        });
        server.start();
    }
}
