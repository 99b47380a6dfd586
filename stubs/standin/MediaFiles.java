// Part of the stand-in service (see StandInService): the media, photo and body-check handlers.
// POST multipart/form-data with a "guid" header stores the file and answers {Result, Value: id};
// GET ?id=.. (or ?sFile=<uploaded file name>) sends the stored bytes back (also the file
// download of SFAccessQueue.setOnGetFile).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaFiles implements StandInService.Part {

    @Override
    public void register(StandInService service) {
        service.path("/Media.ashx", handler(service, "media"));
        service.path("/Photo.ashx", handler(service, "photos"));
        service.path("/BodyCheck.ashx", handler(service, "bodychecks"));
    }

    private static HttpHandler handler(final StandInService service, final String table) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                if ("POST".equals(ex.getRequestMethod())) {
                    upload(service, table, ex);
                } else {
                    download(service.store(), table, ex);
                }
            }
        };
    }

    private static void upload(StandInService service, String table, HttpExchange ex) throws IOException {
        JsonObject answer;
        JsonObject account = service.account(String.valueOf(ex.getRequestHeaders().getFirst("guid")));
        if (account == null) {
            answer = StandInService.fail(1001, "登录已失效，请重新登录");
        } else {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = text.indexOf("\r\n--" + boundary, start);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(0, start));
            String id = service.store().nextId(table);
            Files.write(new File(service.store().files(), table + "-" + id).toPath(), Arrays.copyOfRange(body, start, end));
            JsonObject row = new JsonObject();
            row.addProperty("name", name.find() ? name.group(1) : id);
            row.addProperty("login", account.get("login").getAsString());
            service.store().table(table).add(id, row);
            answer = StandInService.ok();
            answer.addProperty("Value", id);
        }
        StandInService.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void download(Store store, String table, HttpExchange ex) throws IOException {
        Map<String, String> q = StandInService.query(ex.getRequestURI().getRawQuery());
        String id = q.get("id");
        for (Map.Entry<String, JsonElement> row : store.table(table).entrySet()) {
            if (id == null && row.getValue().getAsJsonObject().get("name").getAsString().equals(q.get("sFile"))) id = row.getKey();
        }
        File file = new File(store.files(), table + "-" + id);
        if (id == null || !store.table(table).has(id) || !file.exists()) {
            StandInService.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = store.table(table).getAsJsonObject(id).get("name").getAsString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        StandInService.send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }
}
