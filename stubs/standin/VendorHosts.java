// Part of the stand-in service (see StandInService): the device vendors' hosts that the bind
// screens call, pointed at this machine by the run's hosts file. open.calrovia.com (https through
// HttpsFront, and http) answers the open device API: getDeviceinfo looks a device up by its SN (key
// type sn for the scale, sn2 for the blood-pressure monitor) and
// gives its deviceId, bindDevice binds a looked-up device's user slot to a mobile number; both
// check the app's checksum SHA-1(appid + secret + timestamp + nonce). v4.api.kangxun360.com (http)
// answers markingEquipment, which marks a glucose meter's SN for the app after checking
// sign = md5(appKey + "sn" + sn + appSecret). Plain http is served on port 80 (StandInService.listen).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public final class VendorHosts implements StandInService.Part {
    /** The app accounts that the vendors know: the open device API's appid and secret, the meter host's appKey and secret. */
    private static final String[][] APPS = {{"wxgahealth", "wxgahealth-secret"}, {"YOUR_APP_KEY", "YOUR_APP_SECRET"}};
    private Store store;
    private StandInService service;
    private HttpServer http;

    @Override
    public void register(StandInService service) {
        store = service.store();
        this.service = service;
        try {
            http = service.listen(80);
        } catch (IOException e) {
            throw new IllegalStateException("vendor hosts cannot listen on port 80", e);
        }
        path("/deviceopenapi_service/device/api/getDeviceinfo", ex -> {
            JsonObject body = body(ex);
            JsonObject a = checked(StandInService.query(ex.getRequestURI().getRawQuery()));
            if (a == null) {
                String sn = body.has("value") ? body.get("value").getAsString().trim() : "";
                if (!(body.has("keytype") ? body.get("keytype").getAsString() : "").matches("sn2?") || !sn.matches("[0-9A-Za-z]{6,20}")) {
                    a = answer(404, "device not found");
                } else {
                    JsonObject device = new JsonObject();
                    device.addProperty("sn", sn);
                    device.addProperty("deviceId", StandInService.md5("device/" + sn).substring(0, 12));
                    synchronized (store) {
                        store.table("vendor_devices").add(device.get("deviceId").getAsString(), device);
                    }
                    a = answer(200, "ok");
                    a.add("data", device);
                }
            }
            StandInService.send(ex, 200, "application/json", a.toString().getBytes(StandardCharsets.UTF_8));
        });
        path("/deviceopenapi_service/device/api/bindDevice", ex -> {
            JsonObject body = body(ex);
            JsonObject a = checked(StandInService.query(ex.getRequestURI().getRawQuery()));
            if (a == null) {
                String id = body.has("deviceId") ? body.get("deviceId").getAsString() : "";
                String mobile = body.has("mobile") ? body.get("mobile").getAsString() : "";
                String slot = id + "_" + (body.has("userNo") ? body.get("userNo").getAsString() : "0");
                synchronized (store) {
                    JsonObject bound = store.table("vendor_binds").getAsJsonObject(slot);
                    if (!store.table("vendor_devices").has(id)) {
                        a = answer(404, "device not found");
                    } else if (mobile.isEmpty()) {
                        a = answer(400, "mobile required");
                    } else if (bound != null && !bound.get("mobile").getAsString().equals(mobile)) {
                        a = answer(409, "user already bound");
                    } else {
                        JsonObject bind = new JsonObject();
                        bind.addProperty("mobile", mobile);
                        store.table("vendor_binds").add(slot, bind);
                        a = answer(200, "ok");
                    }
                }
            }
            StandInService.send(ex, 200, "application/json", a.toString().getBytes(StandardCharsets.UTF_8));
        });
        path("/open/markingEquipment", ex -> {
            Map<String, String> q = StandInService.query(ex.getRequestURI().getRawQuery());
            String sn = q.containsKey("sn") ? q.get("sn") : "";
            String secret = secret(q.get("appKey"));
            JsonObject a;
            if (secret == null || !StandInService.md5(q.get("appKey") + "sn" + sn + secret).equals(q.get("sign"))) {
                a = answer(401, "签名错误");
            } else if (!sn.matches("\\d{10}")) {
                a = answer(404, "设备不存在");
            } else {
                JsonObject mark = new JsonObject();
                mark.addProperty("appKey", q.get("appKey"));
                synchronized (store) {
                    store.table("kangxun_marked").add(sn, mark);
                }
                a = answer(200, "success");
            }
            StandInService.send(ex, 200, "application/json", a.toString().getBytes(StandardCharsets.UTF_8));
        });
        http.start();
    }

    /** A path of the service (reached over https through HttpsFront) and of plain http on port 80. */
    private void path(String path, HttpHandler handler) {
        service.path(path, handler);
        http.createContext(path, ex -> {
            handler.handle(ex);
            synchronized (store) {
                store.save();
            }
        });
    }

    /** Null when the query's checksum is the app's, else the refusal. */
    private static JsonObject checked(Map<String, String> q) {
        String secret = secret(q.get("appid"));
        if (secret == null) return answer(401, "unknown appid");
        if (!sha1(q.get("appid") + secret + q.get("timestamp") + q.get("nonce")).equalsIgnoreCase(String.valueOf(q.get("checksum"))))
            return answer(401, "checksum error");
        return null;
    }

    private static String secret(String app) {
        for (String[] a : APPS) if (a[0].equals(app)) return a[1];
        return null;
    }

    private static JsonObject body(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.trim().startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        return a;
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
