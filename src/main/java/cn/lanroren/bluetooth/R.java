package cn.lanroren.bluetooth;

/**
 *自动生成的文件，不要编辑
 */
public final class R {
    public static final class mipmap {
        public static final int ic_launcher=0x7f0c0002;
    }
    public static final class string {
        public static final int app_name=0x7f0e02bc;
    }
}
