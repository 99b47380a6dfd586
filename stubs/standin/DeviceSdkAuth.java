// Part of the stand-in service (see StandInService): the glucose meter SDK's licence host,
// http://sdk.example:5000/SDK/v1/ (getSDKAuth, sendData), reached through the run's hosts file that
// points sdk.example at this machine. It stores each request and always refuses: it issues no
// token or key.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class DeviceSdkAuth implements StandInService.Part {
    public static final int PORT = 5000;

    @Override
    public void register(final StandInService service) {
        HttpServer server;
        try {
            server = service.listen(PORT);
        } catch (IOException e) {
            throw new IllegalStateException("licence host cannot start", e);
        }
        HttpHandler refuse = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject row = new JsonObject();
                row.addProperty("path", ex.getRequestURI().getPath());
                row.addProperty("domain", ex.getRequestHeaders().getFirst("X-Zc-Major-Domain"));
                if (body.startsWith("{")) {
                    row.add("request", new JsonParser().parse(body));
                }
                synchronized (service.store()) {
                    service.store().table("sdkRequests").add(service.store().nextId("sdkRequests"), row);
                    service.store().save();
                }
                StandInService.send(ex, 200, "text/json", "{\"statusCode\":\"01\"}".getBytes(StandardCharsets.UTF_8));
            }
        };
        server.createContext("/SDK/v1/getSDKAuth", refuse);
        server.createContext("/SDK/v1/sendData", refuse);
        server.start();
    }
}
