/*
 * Shows the web page named by the "url" extra in a WebView under a title bar with a progress bar
 * and back and close controls, and answers the page's file-upload requests through a bottom popup
 * that offers the camera or the gallery. When the page asks for files, the chrome client stores
 * the WebView's callback in filePathCallbacks and opens the popup. The chosen button starts a
 * camera or picker activity with request code 1, and onActivityResult turns its result into URIs
 * and hands them back. The stored callback is the shared state: whichever of onActivityResult,
 * handleFileChooserResult or the popup's dismiss listener answers first clears it, so a later path
 * finds null and sends nothing. JavaScript alerts and confirms, load errors and page titles go to
 * the app's own dialogs and title view.
 */
package wxga.lanroren.cn.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.File;
import java.util.UUID;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.StatusBarUtil;

@SuppressLint("SetJavaScriptEnabled")
public class ExternalH5WebViewActivity extends BaseActivity {
    /**
     * Shows the Loading text until the page reports its title, then that title.
     */
    private TextView titleView;
    /**
     * Shown only when a load has finished with back history, so the user can leave in one tap
     * instead of stepping back through pages.
     */
    private TextView closeView;
    private WebView webView;
    /**
     * Single-URI form of the upload callback; onActivityResult and the dismiss listener answer it
     * only when the array form is null.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Array-form callback taken from onShowFileChooser; it is non-null while a file request is
     * waiting for its answer.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private ProgressBar progressBar;
    private SFPopupWindow popupWindow;
    private View popupView;
    /**
     * Content URI of the file the camera was told to write; handleFileChooserResult returns it
     * when the camera's result intent carries no data.
     */
    private Uri photoUri;
    /**
     * Shared by the popup's three buttons and dispatched on the clicked view's id.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {
                // Refuses the camera when external storage is not mounted, showing a notice and
                // leaving the popup open so the gallery or cancel can still answer the pending
                // request.
                if (!Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    DialogUtil.showAlertDialog(ExternalH5WebViewActivity.this,
                            R.mipmap.ic_launcher, "提示", "SD卡不可用！", true, true,
                            false,
                            new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                    return;
                }
                // The directory must exist before the camera app can write a file into it.
                File dir = new File(Constant.Cache);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A random UUID name gives each capture a new file, so an earlier photo is never
                // overwritten.
                String strPhotoID = UUID.randomUUID().toString();
                // The file is turned into a URI through FileProviderAPI24 with the given
                // authority; the camera writes to this URI, and the same URI is what the page
                // later receives.
                photoUri = FileProviderAPI24.getUriForFile(
                        ExternalH5WebViewActivity.this, new File(dir, strPhotoID
                                + ".jpg"), "wxga.lanroren.cn");
                // 启动相机程序
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera writes the full image to photoUri and usually
                // returns no data, which is why the result handlers fall back to photoUri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Camera and gallery share request code 1, so onActivityResult handles both on one
                // path and tells them apart only by whether the result intent carries data.
                startActivityForResult(intent, 1);
            } else if (v.getId() == R.id.btn_pick_photo) {
                // 选择相册
                Intent i = new Intent(
                        Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, 1);
            }
        }
    };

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
        // The on-screen back arrow follows the same rule as the hardware back key.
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
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 是否使用缓存
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        webSettings.setBuiltInZoomControls(true);// 显示放大缩小按钮
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Wide viewport plus overview mode lets pages laid out for a wide screen be scaled out to
        // fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);// 开启密码保存
        webSettings.setSaveFormData(true);// 开启表单数据保存
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");// 设置定位的数据库路径：
        webSettings.setDomStorageEnabled(true);
        // Appends a marker to the default user agent so served pages can tell they run inside this
        // app, while keeping the default prefix intact.
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + " AnyHealth/4.0");
        // setMixedContentMode exists only from Lollipop, hence the version check; it lets http
        // resources load inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许https和http混合模式
            webSettings
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    );
        }
        webView.setWebViewClient(new ExternalViewClient());// 使用我们自定义的WebViewClient
        webView.setWebChromeClient(new ExternalChromeClient());

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        LayoutInflater inflater = LayoutInflater.from(this);
        // 引入窗口配置文件
        popupView = inflater.inflate(R.layout.popupmenu_photo,
                null);
        Button btnCancel = (Button) popupView
                .findViewById(R.id.btn_cancel);
        Button btnTakePhoto = (Button) popupView
                .findViewById(R.id.btn_take_photo);
        Button btnPickPhoto = (Button) popupView.findViewById(R.id.btn_pick_photo);
        btnCancel.setOnClickListener(popupClickListener);
        btnTakePhoto.setOnClickListener(popupClickListener);
        btnPickPhoto.setOnClickListener(popupClickListener);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            // With no callback waiting, for example after the dismiss listener already answered
            // with null, the result is dropped and the popup is not touched.
            if (null == filePathCallback && null == filePathCallbacks) return;
            // Null after a cancel or when no intent came back; only the single-URI branch uses
            // this value.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            // The array form takes precedence when both callbacks are set.
            if (null != filePathCallbacks) {
                handleFileChooserResult(resultCode, intent);
            } else if (null != filePathCallback) {
                if (result != null) {
                    // A gallery URI is resolved to a file path and wrapped again as a provider
                    // URI; when no path can be resolved, null is sent.
                    String path = SFFileUtil.getPhotoPath(getApplicationContext(), result);
                    Uri uri = null;
                    if (path != null) {
                        uri = FileProviderAPI24.getUriForFile(
                                this, new File(path), "wxga.lanroren.cn"
                        );
                    }
                    filePathCallback.onReceiveValue(uri);
                } else {
                    // Without usable data, as after a camera capture, the camera's photoUri is
                    // sent.
                    filePathCallback.onReceiveValue(photoUri);
                }
                // Cleared so the dismiss listener does not answer the same request again.
                filePathCallback = null;
            }
            // Dismissing after the callback is cleared leaves onDismiss nothing to send; in the
            // reverse order onDismiss would answer null first and handleFileChooserResult would
            // find no callback.
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the URI array for the array-form callback, answers it and clears it. A non-OK result
     * yields null. With OK, an intent with no data and no clip items yields {photoUri}. A
     * three-item multi-select fills a three-element array from the clip data, but a non-null data
     * string then replaces it with one parsed URI. A single gallery pick therefore yields one URI.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleFileChooserResult(int resultCode, Intent intent) {
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            // A camera launched with EXTRA_OUTPUT comes back with neither data nor clip items, so
            // the photo file is the answer.
            if (intent == null || (intent.getData() == null && intent.getClipData() == null)) {
                // If there is not data, then we may have taken a photo
                results = new Uri[]{photoUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When both are present, the data string wins over the clip-item array.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Null here tells the page that nothing was chosen.
        filePathCallbacks.onReceiveValue(results);
        filePathCallbacks = null;
    }

    /**
     * Leaves normal navigation to the WebView, reports main-frame load errors in a dialog whose
     * positive button closes the activity, and refuses pages with certificate errors.
     */
    private class ExternalViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default returns false, so links load inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only failures of the main document raise a dialog; failed images, scripts or frames
            // are ignored.
            if (request.isForMainFrame()) {
                DialogUtil.showAlertDialog(ExternalH5WebViewActivity.this,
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
            // request-based overload reports the error; this keeps one failure to one dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DialogUtil.showAlertDialog(ExternalH5WebViewActivity.this,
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
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load instead of proceeding.
            handler.cancel(); // 证书无效时不继续加载
        }
    }

    /**
     * Routes file chooser requests, JavaScript dialogs, titles and load progress to this
     * activity's views.
     */
    private class ExternalChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Stores the callback in the activity field shared with onActivityResult and the
            // dismiss listener; returning true tells the WebView that this app will answer it.
            filePathCallbacks = filePathCallback;
            showPopupWindow();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // An alert only needs acknowledging, so both buttons confirm; the page's script stays
            // blocked until the result is settled.
            DialogUtil.showAlertDialog(ExternalH5WebViewActivity.this,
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
            DialogUtil.showAlertDialog(ExternalH5WebViewActivity.this,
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
            titleView.setText(title);

        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Example: at 40 the bar is made visible and set to 40; at 100 it is hidden, and Close
            // appears only if the WebView has history, such as after following a link off the
            // first page.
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

    /**
     * Builds a new popup around the shared popupView for each request and shows it at the bottom
     * centre of the window.
     */
    private void showPopupWindow() {
        popupWindow = new SFPopupWindow(ExternalH5WebViewActivity.this,
                popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout)
                .getTop()
        );
        popupWindow.showAtLocation(this.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0
        );
        // Any dismissal that happens while a request is still waiting, such as the Cancel button,
        // answers it with null so the page's chooser is not left pending; dismissals after an
        // answer find both callbacks null and do nothing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // 关闭时若未选择文件，回传空值
            @Override
            public void onDismiss() {
                if (null != filePathCallbacks) {
                    filePathCallbacks.onReceiveValue(null);
                    filePathCallbacks = null;
                } else if (null != filePathCallback) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });
    }
}
