package wxga.lanroren.cn.model;

/** An ad or menu tile: image, link and key, or icon, title and description. */
public class BannerItem {
    private String URL;
    private String KEY;
    private String Icon;
    private String Title;
    private String Desc;

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public void setKEY(String kEY) {
        KEY = kEY;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getTitle() {
        return Title;
    }

    public String getDesc() {
        return Desc;
    }
}
