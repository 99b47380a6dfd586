package wxga.lanroren.cn.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/*
 * 上方有“关闭”按钮的web页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class TitleWebViewActivity extends BaseActivity {
    private TextView titleView;
    /**
     * Shown only when a load has finished with back history, giving a one-tap way to leave.
     */
    private TextView closeView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Store the user fields for the POST body are read from.
     */
    private ShareUtil shareUtil;
    /**
     * The stored nickname, or the stored name when the nickname is empty.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true
            );
        }

        /* 按钮事件处理 */
        ImageView imgButton = (ImageView) findViewById(R.id.imgBack);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        /* 组件初始化 */
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Loading);
        closeView = (TextView) findViewById(R.id.txtClose);
        // Close always finishes the activity, whatever the page history is.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);
        webView = (WebView) findViewById(R.id.webMain);
        /* 设置WebView属性，能够执行JavaScript脚本 */
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode scales pages laid out for a wide screen to fit the
        // screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages loaded from file URLs may not read other files or content from other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Appends a marker to the default user agent so served pages can tell they run inside this
        // app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " AnyHealth/4.0");
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new TitleViewClient());// 使用我们自定义的WebViewClient
        webView.setWebChromeClient(new TitleChromeClient());

        shareUtil = new ShareUtil(this, "WXGAhealth");
        // With no stored value the id defaults to 0, so openid is sent as "0".
        int khbh = shareUtil.getIntValue("khbh", 0);
        String openid = String.valueOf(khbh);
        // The nickname is preferred; an empty nickname falls back to the stored name, which may
        // itself be empty.
        if (TextUtils.isEmpty(shareUtil.getStringValue("nickName", ""))) {
            userName = shareUtil.getStringValue("name", "");
        } else {
            userName = shareUtil.getStringValue("nickName", "");
        }
        // Avatar URL built from Constant.Photo_URL plus an id parameter; when no photo is stored
        // it ends in "?id=".
        String avatar = Constant.Photo_URL + "?id=" + shareUtil.getStringValue("photo", "");

        String url = getIntent().getStringExtra("url");

        // Each value is passed through Uri.encode so characters such as & and = cannot split the
        // form, for example a nickname a&b is sent as a%26b; non-ASCII text becomes UTF-8 percent
        // escapes.
        String postData = "nickname=" + Uri.encode(userName) + "&avatar=" + Uri.encode(avatar)
                + "&openid=" + Uri.encode(openid);
        // The encoded body is pure ASCII, so getBytes with the default charset yields the same
        // bytes on any device; postUrl sends them as a form POST.
        webView.postUrl(url, postData.getBytes());
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, even at the start of history, where goBackOrFinish
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 表示按返回键时的操作
            // 后退
            goBackOrFinish();
            return true; // 已处理
        }

        return super.onKeyDown(keyCode, event);
    }

    private class TitleViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // These URLs are never loaded; they carry a command and its parameters in the query
            // string.
            if (url.startsWith("sfmt://")) {
                Hashtable<String, String> query = parseQuery(url);
                // The cmd parameter chooses the action; a value matching no case does nothing and
                // the URL is still consumed.
                switch (query.get("cmd")) {
                    case "error":
                        String errMsg;
                        try {
                            // The desc parameter is URL-decoded as UTF-8 before being shown, and a
                            // fixed message is used if decoding throws.
                            errMsg = URLDecoder.decode(query.get("desc"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            errMsg = "发生错误";
                        }
                        DialogUtil.showAlertDialog(TitleWebViewActivity.this,
                                R.mipmap.ic_launcher, "错误", errMsg, true,
                                true, false, new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Closing from the error dialog asks the caller to
                                        // refresh.
                                        finishWithRefresh(1);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }
                                }
                        );
                        break;
                    case "show":
                        String showMsg;
                        try {
                            showMsg = URLDecoder.decode(query.get("desc"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            showMsg = "发生错误";
                        }
                        DialogUtil.showAlertDialog(TitleWebViewActivity.this,
                                R.mipmap.ic_launcher, "信息", showMsg, true,
                                true, false, new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }
                                }
                        );
                        break;
                    case "exit":
                        // Exit closes the activity without setting a result.
                        finish();
                        break;
                    case "complete":
                        String completeMsg;
                        try {
                            completeMsg = URLDecoder.decode(query.get("desc"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            completeMsg = "发生错误";
                        }
                        DialogUtil.showAlertDialog(TitleWebViewActivity.this,
                                R.mipmap.ic_launcher, "提示", completeMsg, true,
                                true, false, new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Closing from the completion dialog also asks the caller
                                        // to refresh.
                                        finishWithRefresh(1);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }
                                }
                        );
                        break;
                }
                // True keeps the WebView from trying to load the command URL.
                return true;
            }
            // 所有跳转的链接地址都在此方法中完成
            WebViewActivity.followLink(TitleWebViewActivity.this, view, url);
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only failures of the main document raise a dialog; failed subresources are ignored.
            if (request.isForMainFrame()) {
                DialogUtil.showAlertDialog(TitleWebViewActivity.this,
                        R.mipmap.ic_launcher, "错误",
                        error.getDescription().toString(), true, true, false,
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This older overload shows its dialog only below M, because on M and later the
            // request-based overload reports the error, so one failure gives one dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DialogUtil.showAlertDialog(TitleWebViewActivity.this,
                        R.mipmap.ic_launcher, "错误", description, true, true,
                        false,
                        new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            }

        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load instead of proceeding.
            handler.cancel(); // 证书无效时不继续加载
        }
    }

    /**
     * Routes JavaScript dialogs, title updates and load progress to this activity's views.
     */
    private class TitleChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // An alert only needs acknowledging, so both buttons confirm; the page's script waits
            // until the result is settled.
            DialogUtil.showAlertDialog(TitleWebViewActivity.this,
                    R.mipmap.ic_launcher, view.getTitle(), message, true, true,
                    false,
                    new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            result.confirm();
                        }

                        @Override
                        public void onNegativeClick() {
                            result.confirm();
                        }
                    });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // The positive button makes the page's confirm() return true and the negative one
            // false.
            DialogUtil.showAlertDialog(TitleWebViewActivity.this,
                    R.mipmap.ic_launcher, view.getTitle(), message, true, true,
                    false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            result.confirm();
                        }

                        @Override
                        public void onNegativeClick() {
                            result.cancel();
                        }
                    });
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's own title is ignored; the same string resource is shown for every page.
            titleView.setText(R.string.my_problem);

        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Example: at 40 the bar is shown and set to 40; at 100 it is hidden, and Close
            // appears only when the WebView can go back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
                if (webView.canGoBack()) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);// 设置进度值
            }

            super.onProgressChanged(webView, newProgress);

        }
    }

    /**
     * Steps back one page in the WebView's history, or closes the activity when there is none.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private Hashtable<String, String> parseQuery(String url) {
        Hashtable<String, String> result;
        int nStart = url.indexOf('?');
        if (nStart >= 0) {
            String query = url.substring(nStart + 1);
            result = SFStringUtil.parseQueryString(query);
        } else {
            result = new Hashtable<>();
        }
        return result;
    }

    /**
     * Returns the launching intent with IsRefresh added as the result, with RESULT_OK, so the
     * caller's onActivityResult can tell it should refresh; then closes.
     */
    private void finishWithRefresh(int isRefresh) {
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", isRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }
}
