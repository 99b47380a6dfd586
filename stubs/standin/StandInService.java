// Stand-in for the organisation's .NET service that the app calls (not to be had): the SOAP
// endpoint Service.asmx (WebCall, WebCallAsync, Consulting with one string sParam) and the HTTP
// handlers beside it, on 127.0.0.1:18080. Started by the README command (main) or in-process by
// tests (start()). Each part of the app has a handler class that registers its method numbers
// and paths; the classes are listed in PARTS.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInService {
    public static final int PORT = 18080;

    /** The parts of the service, one line each. */
    private static final Part[] PARTS = {
            new AccountMethods(),
            new MediaFiles(),
            new AppVersions(),
            new GameMethods(),
            new FriendMethods(),
            new NotifyRest(),
            new AccountBindMethods(),
            new SettingsMethods(),
            new RecordMethods(),
            new DeviceMethods(),
            new VendorHosts(),
            new DeviceSdkAuth(),
            new WalkMethods(),
            new PunchCardMethods(),
            new StartMethods(),
            new ProfileMethods(),
            new VipMethods(),
            new HealthMethods(),
            new ChatMethods(),
    };

    /** A part registers its method numbers (method, versioned) and HTTP paths (path). */
    public interface Part {
        void register(StandInService service);
    }

    /** Answers one request of a method number with the envelope that SFJsonListener reads. */
    public interface Method {
        JsonObject answer(Call call) throws Exception;
    }

    /** Thrown by a handler to refuse a request: answered as Result false with ErrCode and Message. */
    public static final class Refused extends RuntimeException {
        final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request of sParam: its parameters and the session that sent it. */
    public static final class Call {
        public final Map<String, String> params;
        private final StandInService service;

        Call(StandInService service, String request) {
            this.service = service;
            this.params = query(request);
        }

        /** The parameter's value, "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The account of the request's guid, or a refusal with ErrCode 1001. */
        public JsonObject account() {
            JsonObject account = service.account(param("guid"));
            if (account == null) throw new Refused(1001, "登录已失效，请重新登录");
            return account;
        }

        /** The login name of the request's account (see account()). */
        public String login() {
            return account().get("login").getAsString();
        }
    }

    private static StandInService running;
    private final Store store;
    private final HttpServer server;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final Set<String> versioned = new HashSet<String>();
    private final java.util.List<HttpServer> servers = new java.util.ArrayList<HttpServer>();

    /** The key under which the JVM's running service leaves the closer of its servers. */
    private static final String OWNER = "standin.owner";

    /**
     * Starts the service once per JVM with a store that begins from the seed. Robolectric loads
     * this class once per sandbox, so a sandbox that does not own the running service closes the
     * other sandbox's servers and starts its own.
     */
    public static synchronized StandInService start() {
        Object owner = System.getProperties().get(OWNER);
        if (running == null || owner != running.closer) {
            if (owner instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) owner).close();
                } catch (Exception ignored) {
                }
            }
            running = new StandInService(false);
            System.getProperties().put(OWNER, running.closer);
        }
        return running;
    }

    /** Closes every server of this service; a part that opens a server of its own adds it here. */
    private final AutoCloseable closer = new AutoCloseable() {
        public void close() throws Exception {
            server.stop(0);
            for (HttpServer other : servers) other.stop(0);
            HttpsFront.stop();
        }
    };

    /** Starts the service and keeps the store of earlier runs. */
    public static void main(String[] args) {
        running = new StandInService(true);
        System.out.println("stand-in service on http://127.0.0.1:" + PORT + "/Service.asmx, store " + running.store.file);
    }

    private StandInService(boolean keep) {
        try {
            store = new Store(new File(System.getProperty("standin.store", "target/standin/store.json")),
                    new File(System.getProperty("standin.seed", "stubs/standin/seed.json")), keep);
            server = bind(PORT);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in service cannot start", e);
        }
        path("/Service.asmx", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                soap(ex);
            }
        });
        for (Part part : PARTS) part.register(this);
        server.start();
    }

    /** Binds the port, waiting while another test run on this machine still holds it. */
    static HttpServer bind(int port) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (tries >= 600) throw e;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    /** A server of a part on a port of its own (an outside host's); it closes with the service. */
    public HttpServer listen(int port) throws IOException {
        HttpServer other = bind(port);
        servers.add(other);
        return other;
    }

    public Store store() {
        return store;
    }

    public void method(int number, Method method) {
        methods.put(String.valueOf(number), method);
    }

    /** A method whose answers carry UpdateKey; a request with the same sUpdateKey gets ErrCode 4001. */
    public void versioned(int number, Method method) {
        method(number, method);
        versioned.add(String.valueOf(number));
    }

    public void path(String path, final HttpHandler handler) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    handler.handle(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
                synchronized (store) {
                    store.save();
                }
            }
        });
    }

    /** The account logged in under the guid, or null. */
    public JsonObject account(String guid) {
        JsonElement session = store.table("sessions").get(guid);
        if (session == null) return null;
        JsonElement account = store.table("accounts").get(session.getAsJsonObject().get("login").getAsString());
        return account == null ? null : account.getAsJsonObject();
    }

    private void soap(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String op = action.substring(action.lastIndexOf('/') + 1);
        Matcher m = Pattern.compile("<sParam>([\\s\\S]*?)</sParam>").matcher(body);
        String[] requests = (m.find() ? unescape(m.group(1)) : "").split("\r\n");
        String json;
        synchronized (store) {
            if (requests.length == 1) {
                json = answer(requests[0]).toString();
            } else {
                JsonArray answers = new JsonArray();
                for (String request : requests) answers.add(answer(request));
                json = answers.toString();
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + escape(json)
                + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String request) {
        Call call = new Call(this, request);
        String number = call.param("method");
        Method method = methods.get(number);
        JsonObject answer;
        try {
            answer = method == null ? fail(9001, "未知的方法 " + number) : method.answer(call);
        } catch (Refused r) {
            answer = fail(r.code, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail(9002, e.toString());
        }
        if (versioned.contains(number) && answer.get("Result").getAsBoolean()) {
            String key = md5(answer.toString());
            if (key.equals(call.param("sUpdateKey"))) {
                answer = ok();
                answer.addProperty("ErrCode", 4001);
                answer.addProperty("Message", "数据未变更");
            }
            answer.addProperty("UpdateKey", key);
        }
        return answer;
    }

    /** Result true, ErrCode 0, Message "". */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Result", true);
        o.addProperty("ErrCode", 0);
        o.addProperty("Message", "");
        return o;
    }

    /** Rows startRowIndex.. (maximumRows of them, all when absent) with RowCount = all rows. */
    public static JsonObject page(List<JsonObject> rows, Call c) {
        int from = c.param("startRowIndex").isEmpty() ? 0 : Integer.parseInt(c.param("startRowIndex"));
        int max = c.param("maximumRows").isEmpty() ? rows.size() : Integer.parseInt(c.param("maximumRows"));
        JsonArray value = new JsonArray();
        for (int i = from; i < rows.size() && i < from + max; i++) value.add(rows.get(i));
        JsonObject a = ok();
        a.add("Value", value);
        a.addProperty("RowCount", rows.size());
        return a;
    }

    public static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", false);
        o.addProperty("ErrCode", code);
        o.addProperty("Message", message);
        return o;
    }

    /** "a=1&b=x%20y" as a map, values URL-decoded where they are encoded. */
    public static Map<String, String> query(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            String value = pair.substring(i + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // sent as it stands
            }
            map.put(pair.substring(0, i), value);
        }
        return map;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
