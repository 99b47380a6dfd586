package wxga.lanroren.cn.model;

/** An image handed to a web page as JSON: code 0 with the base64 picture, or -1 and a message. */
public class ImageItem {
    private int code;
    private String info;
    private String type;
    private String bitmapBase64;

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBitmapBase64(String bitmapBase64) {
        this.bitmapBase64 = bitmapBase64;
    }
}
