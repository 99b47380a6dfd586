package cn.lanroren.notify.util;

/**
 * Mi push keys and the intent actions that message buttons and clicked notifications start.
 * Each action is answered by an intent filter in the app's manifest.
 */
public class Notify_Constants {
    // The app's Mi push registration values are not in the sources; empty until the app gets them.
    public static final String Mi_APPID = "";
    public static final String Mi_APPKey = "";

    public static final String BridgeWebView = "wxga.lanroren.cn.notify.BridgeWebView";
    public static final String BioAgeReport = "wxga.lanroren.cn.notify.BioAgeReport";
    public static final String ExerciseRecommand = "wxga.lanroren.cn.notify.ExerciseRecommand";
    public static final String DietRecommand = "wxga.lanroren.cn.notify.DietRecommand";
    public static final String Doctor_QA = "wxga.lanroren.cn.notify.Doctor_QA";
    public static final String Doctor_HF_Content = "wxga.lanroren.cn.notify.Doctor_HF_Content";
}
