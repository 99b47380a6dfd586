package wxga.lanroren.cn.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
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

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * JavaScript is enabled in onCreate because the script injected in onPageFinished and the JsBridge
 * callback both depend on it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private TextView closeView;
    private TextView contentView;
    private ProgressBar progressBar;
    /**
     * description, iconName, pageUrl, thumbnail and shareUrl are written by onPageFinished and
     * JsBridge.getHtmlValue and read by share(); they stay null until a page has finished and the
     * bridge has run.
     */
    private String description;
    private String iconName;
    private String pageUrl;
    private Bitmap thumbnail;
    private String shareUrl;
    /**
     * Set in onReceivedTitle and used as the share title.
     */
    private String title;
    /**
     * Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // JsBridge sends 0 once share data is ready, which shows the share label, and
            // onPageFinished sends 1, which blanks it until the new page's data arrives; going
            // through this handler keeps the label update on the main thread, since bridge methods
            // are called on a WebView background thread.
            switch (msg.what) {
                case 0:
                    contentView.setText(R.string.Share);
                    break;
                case 1:
                    contentView.setText("");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        //Title
        if (StatusBarUtil.getSysType(WebViewActivity.this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the hardware back key: it steps back through page
                // history before closing.
                goBackOrFinish();
            }
        });

        //share
        contentView = (TextView) findViewById(R.id.txtContent);
        // One listener serves both the share label and the close label and tells them apart by
        // view id.
        contentView.setOnClickListener(clickListener);

        //page title
        titleView = (TextView) findViewById(R.id.txtTitle);
        // Placeholder text until onReceivedTitle supplies the page title.
        titleView.setText(R.string.Loading);
        //close page
        closeView = (TextView) findViewById(R.id.txtClose);
        closeView.setOnClickListener(clickListener);

        //load progress bar
        progressBar = (ProgressBar) findViewById(R.id.mWebViewProgressBar);

        //Web View
        webView = (WebView) findViewById(R.id.webMain);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The name "local_obj" must match window.local_obj in the script injected by
        // onPageFinished, or that callback never reaches JsBridge.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
        // Wide viewport together with overview mode scales pages laid out for a wide screen down
        // to fit the display.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUserAgentString(settings.getUserAgentString() + " AnyHealth/4.0");
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        //获取Intent中的Extra参数
        Intent intent = getIntent();
        String loadUrl = intent.getStringExtra("url");
        webView.loadUrl(loadUrl);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resumes the share begun in the click listener when PermissionsUtil reports the request
        // as granted; otherwise nothing happens.
        if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
            share();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtClose) {
                finish();
            } else if (v.getId() == R.id.txtContent) {
                //分享
                int sysVersion = Build.VERSION.SDK_INT;
                if (sysVersion >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(WebViewActivity.this, 8)) {
                        share();
                    }
                } else {
                    share();
                }
            }
        }
    };

    private void share() {
        // Thumbnail, page URL, title and description all come from fields filled by the page
        // callbacks and JsBridge.
        UMImage image = new UMImage(WebViewActivity.this, thumbnail);
        UMWeb web = new UMWeb(pageUrl);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(description);
        // Opens the share board limited to three targets; the callback bodies are empty, so the
        // outcome is not reported to the user.
        new ShareAction(WebViewActivity.this).setDisplayList(
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }

                }).open();
    }

    /**
     * WebChrome View Client
     */
    private class ChromeClient extends WebChromeClient {

        /**
         * Replaces the default alert with the app's dialog; returning true tells WebView the alert
         * is handled, and the page's script stays blocked until a dialog button confirms or
         * cancels the JsResult.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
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

        /**
         * Works like onJsAlert; the positive button makes the page's confirm() return true and the
         * negative button makes it return false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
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
            titleView.setText(title);
            // The title is also stored so share() can use it.
            WebViewActivity.this.title = title;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides, and the close label shows only when there is history, since
            // the back arrow then steps back instead of closing. Example: the first page loads,
            // canGoBack is false and the label is hidden; after following a link, canGoBack is
            // true and the label shows.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                if (view.canGoBack()) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            } else {
                // Shows the bar again when a new load starts after the previous one hid it at 100.
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);

                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Web View Client
     */
    private class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("sfmt://")) {
                Hashtable<String, String> param = parseQuery(url);
                String cmd = param.get("cmd");
                switch (cmd) {
                    case "show":
                        String message = "";
                        try {
                            // desc is URL-decoded as UTF-8; if decoding throws, a fixed fallback
                            // message is shown instead.
                            message = URLDecoder.decode(param.get("desc"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            message = "发生错误";
                        }
                        DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "信息", message, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                        break;
                    case "error":
                        String error = "";
                        try {
                            error = URLDecoder.decode(param.get("desc"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            error = "发生错误";
                        }
                        DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "错误", error, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Confirming returns RESULT_OK with IsRefresh set to 1 to the
                                // caller before closing.
                                finishWithRefresh(1);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                        break;
                    case "exit":
                        finish();
                        break;
                    case "complete":
                        String msg = "";
                        try {
                            msg = URLDecoder.decode(param.get("desc"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            msg = "发生错误";
                        }
                        DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "提示", msg, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Like the error case, confirming returns a refresh result of 1 to
                                // the caller.
                                finishWithRefresh(1);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                        break;
                }
            } else {
                // Because true is returned below, WebView never loads the address itself;
                // followLink decides whether it loads in place or goes to another app.
                followLink(WebViewActivity.this, view, url);
            }
            return true;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only failures of the main page show a dialog; failed sub-resources such as images or
            // scripts are ignored. This overload is called on API 23 and later.
            if (request.isForMainFrame()) {
                DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "错误", error.getDescription().toString(), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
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
            int sysVersion = Build.VERSION.SDK_INT;
            // The SDK check keeps this older callback from showing a second dialog on API 23 and
            // later, where the request-based overload handles errors.
            if (sysVersion < Build.VERSION_CODES.M) {
                DialogUtil.showAlertDialog(WebViewActivity.this, R.mipmap.ic_launcher, "错误", description, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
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
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Blanks the share label until the bridge reports the new page's meta data.
            messageHandler.sendEmptyMessage(1);
            // Reads the content of the meta tags named description and htmlicon and passes both to
            // JsBridge.getHtmlValue; if either tag is absent, the expression throws in the page,
            // the bridge is not called and the share label stays blank.
            view.loadUrl("javascript:window.local_obj.getHtmlValue(document.getElementsByTagName('meta')['description'].getAttribute('content'),document.getElementsByTagName('meta')['htmlicon'].getAttribute('content'));");
            // The bridge uses this address as the base for the icon URL and as the shared link.
            pageUrl = url;
        }
    }

    /**
     * default:back or finish
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled like the back arrow; other keys go to the
        // superclass, but false is returned whatever it reports.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        } else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Steps back through WebView history and closes only from the first page.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    final class JsBridge {
        @JavascriptInterface
        public void getHtmlValue(String value, String icon) {
            description = value;
            iconName = icon;
            shareUrl = pageUrl;
            // The icon URL is the page URL up to and including its last '/' plus iconName, e.g.
            // "a/b/page.html" with "logo.png" gives "a/b/logo.png".
            shareUrl = shareUrl.substring(0, shareUrl.lastIndexOf("/") + 1) + iconName;
            try {
                // get() blocks until a 140 by 140 centre-cropped bitmap is ready; the wait happens
                // on the bridge thread, not the main thread.
                thumbnail = Glide.with(WebViewActivity.this)
                        .load(shareUrl)
                        .asBitmap()
                        .centerCrop()
                        .into(140, 140)
                        .get();
            } catch (Exception ex) {
                // Any load failure falls back to the bundled logo, so a thumbnail is always set by
                // the time the share label appears.
                thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo_shape);
            }
            // Updates the label through the main-thread handler, not directly from the bridge
            // thread.
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * A web address loads in the page; any other link (tel:, mailto:, intent:) goes to the app
     * that handles it.
     */
    static void followLink(Activity activity, WebView view, String url) {
        // Addresses URLUtil accepts, such as http, https, file or content URLs, load in the same
        // WebView.
        if (URLUtil.isValidUrl(url)) {
            view.loadUrl(url);
            return;
        }
        try {
            // intent: URIs are parsed into their full Intent; other schemes such as tel: become a
            // VIEW intent carrying the URI as data.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // The browsable category, with the component and selector cleared, limits the target
            // to apps that accept browsable links instead of a component named in the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Parse failures or a missing handler app are printed and the link is dropped.
            e.printStackTrace();
        }
    }

    private Hashtable<String, String> parseQuery(String url) {
        Hashtable<String, String> param = new Hashtable<String, String>();

        // Only the text after the first '?' is parsed; with no '?' an empty table is returned, so
        // every lookup gives null.
        int split = url.indexOf('?');
        if (split >= 0) {
            String query = url.substring(split + 1);
            param = SFStringUtil.parseQueryString(query);
        }
        return param;
    }

    private void finishWithRefresh(int refresh) {
        Intent intent = getIntent();
        // Reuses the launching Intent as result data, so the caller gets its own extras back plus
        // IsRefresh.
        intent.putExtra("IsRefresh", refresh);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 广告页打开时（backTMain）关闭后回到主页
     */
    @Override
    public void finish() {
        // With backTMain set, every route that closes this screen (back key, back arrow, close
        // label, exit command, dialogs) also opens the main activity by class name before
        // finishing.
        if (getIntent().getBooleanExtra("backTMain", false))
            startActivity(new Intent().setClassName(this, "wxga.lanroren.cn.MainActivity"));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is torn down.
        webView.destroy();
    }
}
