// Part of the stand-in service (see StandInService): the member's profile, kept in the account.
// 3021 answers name, nickname, area1, area2, sex (as 男/女), birthdate (yyyy-MM-dd), height,
// weight and photo; 3022 saves the fields that it is sent (sex as 1/2 or 男/女; a birthdate in any
// year-month-day form is kept as yyyy-MM-dd).
package standin;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProfileMethods implements StandInService.Part {
    private static final String[] TEXT = {"name", "nickname", "area1", "area2", "height", "weight"};

    @Override
    public void register(StandInService service) {
        service.method(3021, c -> {
            JsonObject account = c.account();
            JsonObject a = StandInService.ok();
            for (String key : TEXT) a.addProperty(key, account.has(key) ? account.get(key).getAsString() : "");
            int sex = account.get("sex").getAsInt();
            a.addProperty("sex", sex == 1 ? "男" : sex == 2 ? "女" : "");
            a.addProperty("birthdate", account.get("birthdate").getAsString());
            a.addProperty("photo", account.get("photo").getAsString());
            return a;
        });
        service.method(3022, c -> {
            JsonObject account = c.account();
            for (String key : TEXT) if (c.params.containsKey(key)) account.addProperty(key, c.param(key));
            if (c.params.containsKey("sex")) {
                String sex = c.param("sex");
                account.addProperty("sex", sex.equals("1") || sex.equals("男") ? 1 : sex.equals("2") || sex.equals("女") ? 2 : 0);
            }
            if (c.params.containsKey("birthdate")) {
                Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(c.param("birthdate"));
                if (!m.find()) throw new StandInService.Refused(1010, "出生日期格式不正确");
                account.addProperty("birthdate", String.format("%s-%02d-%02d", m.group(1),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
            }
            return StandInService.ok();
        });
    }
}
