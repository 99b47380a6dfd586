// Part of the stand-in service (see StandInService): the member's devices and the assessments of a
// measurement. 2162 binds a device (iSBLX, sSBBH) to the caller, refused while another member
// holds it; 2163 releases the caller's binding; 2161 tells, for each of asSBBH that is bound,
// whether the caller holds it (SELF). 3315 grades a measurement: iPGLB 4 the blood pressure
// (SYS/DIA), iPGLB 1 and 2 the body mass index (WEI, HEI); each assessment is kept by account.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DeviceMethods implements StandInService.Part {
    private Store store;

    @Override
    public void register(StandInService service) {
        store = service.store();
        service.method(2161, c -> {
            String login = c.login();
            JsonArray value = new JsonArray();
            for (String sn : c.param("asSBBH").split(",")) {
                JsonElement b = store.table("devicebinds").get(c.param("iSBLX") + "/" + sn);
                if (b == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("SBBH", sn);
                row.addProperty("SELF", b.getAsJsonObject().get("login").getAsString().equals(login));
                value.add(row);
            }
            JsonObject a = StandInService.ok();
            a.add("Value", value);
            return a;
        });
        service.method(2162, c -> {
            String login = c.login();
            if (c.param("sSBBH").isEmpty()) throw new StandInService.Refused(2001, "缺少设备编号");
            String key = c.param("iSBLX") + "/" + c.param("sSBBH");
            JsonElement b = store.table("devicebinds").get(key);
            if (b != null && !b.getAsJsonObject().get("login").getAsString().equals(login))
                throw new StandInService.Refused(2003, "设备正被其他用户使用");
            JsonObject bind = new JsonObject();
            bind.addProperty("login", login);
            bind.addProperty("BDSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.table("devicebinds").add(key, bind);
            return StandInService.ok();
        });
        service.method(2163, c -> {
            String login = c.login();
            String key = c.param("iSBLX") + "/" + c.param("sSBBH");
            JsonElement b = store.table("devicebinds").get(key);
            if (b == null || !b.getAsJsonObject().get("login").getAsString().equals(login))
                throw new StandInService.Refused(2002, "没有绑定此设备");
            store.table("devicebinds").remove(key);
            return StandInService.ok();
        });
        service.method(3315, c -> {
            int grade;
            switch (c.param("iPGLB")) {
                case "4":
                    grade = bloodPressureGrade(number(c, "SYS"), number(c, "DIA"));
                    break;
                case "1":
                case "2":
                    double hei = number(c, "HEI") / 100;
                    grade = bmiGrade(number(c, "WEI") / (hei * hei));
                    break;
                default:
                    throw new StandInService.Refused(2001, "未知的评估类别");
            }
            JsonObject record = new JsonObject();
            record.addProperty("login", c.login());
            record.addProperty("PGLB", c.param("iPGLB"));
            record.addProperty("PGJG", grade);
            record.addProperty("PGSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.table("assessments").add(store.nextId("assessments"), record);
            JsonObject a = StandInService.ok();
            a.addProperty("Value", grade);
            return a;
        });
    }

    /** A positive number of the request, else a refusal. */
    private static double number(StandInService.Call c, String name) {
        try {
            double v = Double.parseDouble(c.param(name));
            if (v > 0) return v;
        } catch (NumberFormatException ignored) {
        }
        throw new StandInService.Refused(2001, "缺少评估数据 " + name);
    }

    /** 1 normal, 2 high normal, 3..5 hypertension grade 1..3; the higher of the two pressures' grades. */
    static int bloodPressureGrade(double sys, double dia) {
        int s = sys >= 180 ? 5 : sys >= 160 ? 4 : sys >= 140 ? 3 : sys >= 120 ? 2 : 1;
        int d = dia >= 110 ? 5 : dia >= 100 ? 4 : dia >= 90 ? 3 : dia >= 80 ? 2 : 1;
        return Math.max(s, d);
    }

    /** 1 underweight, 2 normal, 3 overweight, 4 obese. */
    static int bmiGrade(double bmi) {
        return bmi < 18.5 ? 1 : bmi < 24 ? 2 : bmi < 28 ? 3 : 4;
    }
}
