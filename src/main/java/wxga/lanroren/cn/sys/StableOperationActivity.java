/*
 * Shows a help page from Constant.WebRoot in a WebView, with a progress bar that follows the page
 * load and a back button that closes the screen.
 */
package wxga.lanroren.cn.sys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.StatusBarUtil;

public class StableOperationActivity extends BaseActivity {
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stableoperation);
        if (StatusBarUtil.getSysType(this)!=0){
            StatusBarUtil.transparencyBar(StableOperationActivity.this, findViewById(R.id.relTitleLay),true);
        }
        initViews();
    }

    private void initViews(){
        ((ImageView)findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        TextView mTtitle=(TextView)findViewById(R.id.txtTitle);
        // Must be assigned before the WebView starts loading, since ProgressChromeClient updates
        // it from the first progress callback.
        progressBar=(ProgressBar)findViewById(R.id.mWebViewProgressBar);
        mTtitle.setText(R.string.Stable_Operation);
        WebView mWebView=(WebView)findViewById(R.id.webMain);
        WebSettings mWebSettings=mWebView.getSettings();
        // JavaScript is on, and the wide-viewport and overview settings scale the page to fit the
        // screen width, with zoom turned off.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebChromeClient(new ProgressChromeClient());
        mWebView.loadUrl(Constant.WebRoot+"mt/help/StepHelp_GA.html");
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                StableOperationActivity.this.finish();
            }
        }
    };
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hidden at 100; a later load that reports less than 100 makes it visible again before
            // its progress value is set.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
