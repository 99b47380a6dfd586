package wxga.lanroren.cn.web;

/*
 * 体检报告页面（MessageActivity 的 tjbg 消息打开，url 为登录后的 BodyCheckDetail 页面）
 */
public class BCWebViewActivity extends ExternalH5WebViewActivity {
}
