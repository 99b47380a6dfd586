// Part of the stand-in service (see StandInService): the update check of SFUpdateManager.
// GET /Update.ashx?appid=.. answers the "versions" row of that app id:
// {"VersionCode":n, "VersionName":"..", "Message":"..", "Url":".."} (404 for an unknown id).
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class AppVersions implements StandInService.Part {

    @Override
    public void register(final StandInService service) {
        service.path("/Update.ashx", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String appId = StandInService.query(ex.getRequestURI().getRawQuery()).get("appid");
                JsonElement version = appId == null ? null : service.store().table("versions").get(appId);
                if (version == null) {
                    StandInService.send(ex, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
                } else {
                    StandInService.send(ex, 200, "application/json; charset=utf-8",
                            version.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }
}
