package wxga.lanroren.cn.data;

/**
 * Table names used by DataBaseOpenHelper in its CREATE and DROP statements. Changing a value only
 * renames the table in databases created after the change.
 */
public class Constant
{
    //数据库表格 个人信息表格
    public static  String TABLE_CONTACTS="Contacts";

    //数据库表格 设备表格
    public static  String TABLE_DEVICE="Device";

    //数据库表格 计步信息表格
    public static  String TABLE_FITBANDSTEP="FitbandStep";

    public static  String TABLE_CJSSCF="CJSSCF";

    //数据库表格 主题信息表格
    public static  String TABLE_THEME="Theme";

    //数据库表格 健康咨询会话列表信息表格
    public static  String TABLE_CONVERSATION="Conversation";

    //数据库表格 对话聊天信息表格
    public static  String TABLE_CHAT="Chat";

    //数据库表格 广告表格
    public static  String TABLE_ADVERT="Advert";

    public static  String TABLE_FITBANDHEARTRATES="FitbandHeartRates";

    public static  String TABLE_FITBANDACTS="FitbandActs";
    //数据库表格 运动记录信息表格
    public static  String TABLE_WORKOUT="Workout";

    //数据库表格 轨迹坐标信息表格
    public static  String TABLE_WAYPOINT="WayPoint";

    //首页广告类型
    public final static int Advert_Home = 0x03;

}
