/*
 * Hosts a bridged WebView page whose URL comes from the launching intent's "url" extra, and
 * answers named JavaScript bridge calls from the page: a user GUID (with an optional login
 * dialog), an org serial, a photo upload, closing the activity and sharing. The photo flow spans
 * several calls. The uploadPic handler stores the size settings and the page's callback in fields,
 * the popup menu starts a camera, picker or crop activity, and onActivityResult turns the result
 * into a Base64 JSON reply through that stored callback. The inner ChromeClient drives the title,
 * the progress bar, JS dialogs and fullscreen views; a fullscreen view swaps the WebView out of
 * the container and the back key undoes the swap. Login chains two queue requests and caches the
 * returned profile in shareUtil.
 */
package wxga.lanroren.cn.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Authorize;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.ImageItem;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class BridgeWebViewActivity extends BaseActivity {
  private BridgeWebView webView;
  private RelativeLayout titleLayout;
  private ProgressBar progressBar;
  private TextView titleView;
  private FrameLayout container;
  private ChromeClient chromeClient;
  /**
   * Substrings matched against the current URL or the first history URL in isExemptUrl; a match
   * makes back close the activity instead of navigating.
   */
  private final String[] exemptUrls={"appgate","peb"};
  private ShareUtil shareUtil;

  /**
   * Non-null only while a fullscreen view from onShowCustomView replaces the WebView in container;
   * onKeyDown checks it to decide whether back leaves fullscreen first.
   */
  private View customView = null;
  private WebChromeClient.CustomViewCallback customViewCallback = null;

  private View popupView;
  private SFPopupWindow popupWindow;
  private Button takePhotoButton;//拍照和图片选择
  private Button pickPhotoButton;
  private Button cancelButton;
  /**
   * Set by each uploadPic call and read by sendImageResult; a later uploadPic overwrites it, so
   * only the latest page request gets the image reply.
   */
  private CallBackFunction callback;//给h5返回结果
  /**
   * Random UUID chosen when the camera is launched; onActivityResult code 2 rebuilds the same file
   * path from it, so it must hold until the camera returns.
   */
  private  String photoName;

  //压缩条件
  private int maxLength=960;
  /**
   * These defaults hold only until the first uploadPic call; each call rewrites maxLength and
   * quality from its JSON, falling back to 960 and 100 for missing keys.
   */
  private int quality=100;
  /**
   * Requested crop size; both must be non-zero for a picked or captured image to go through
   * startCrop, otherwise the image is scaled by maxLength and quality instead.
   */
  private int cropWidth;
  private int cropHeight;
  private final  String mimeType="image/*";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bridgewebview);
    // Resize lets the page reflow above the keyboard, and the keyboard starts hidden.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    shareUtil =new ShareUtil(this,"WXGAhealth");
    titleLayout=(RelativeLayout)findViewById(R.id.relTitleLay);
    progressBar=(ProgressBar)findViewById(R.id.mWebViewProgressBar);
    progressBar.setVisibility(View.VISIBLE);

    if (StatusBarUtil.getSysType(this) != 0) {
      StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay), true);
    }
    ImageView imgBack=(ImageView)findViewById(R.id.imgBack);
    imgBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeActivity();
      }
    });
    titleView=(TextView)findViewById(R.id.txtTitle);
    titleView.setText(R.string.Loading);
    container =(FrameLayout)findViewById(R.id.framelayout);
    webView = (BridgeWebView) findViewById(R.id.webView);
    WebSettings settings = webView.getSettings();
    settings.setAppCacheEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setDomStorageEnabled(true);
    // The suffix is appended to the default user agent, so scripts in the page see it in the user
    // agent string.
    String suffixUA = " AnyHealth/4.0";
    String userAgent = settings.getUserAgentString();
    settings.setUserAgentString(userAgent + suffixUA);
    webView.setDefaultHandler(new DefaultHandler());
    chromeClient =new ChromeClient();
    webView.setWebChromeClient(chromeClient);
    webView.loadUrl(getIntent().getStringExtra("url"));
    // The page's data string is parsed as a boolean, case-insensitively: "true" allows a login
    // dialog when no GUID is cached; anything else, null included, gives false.
    webView.registerHandler("getGUID", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        getGuid(Boolean.parseBoolean(data),function);
      }
    });
    webView.registerHandler("getORGSN", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        function.onCallBack(Authorize.FWSN);
      }
    });
    //上传图片
    webView.registerHandler("uploadPic", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // Bad JSON is only logged; the call still goes on with whatever size settings the fields
        // already hold, e.g. the previous request's crop size.
        try {//获取图片指定大小
          JSONObject jsonObject=new JSONObject(data);
          cropWidth =jsonObject.optInt("width",0);
          cropHeight =jsonObject.optInt("height",0);
          maxLength =jsonObject.optInt("maxlength",960);
          quality=jsonObject.optInt("volume",100);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The callback is kept in a field because the reply is sent from onActivityResult after
        // another activity returns.
        callback=function;
        popupView= LayoutInflater.from(BridgeWebViewActivity.this).inflate(R.layout.popupmenu_photo, null);
        cancelButton=(Button)popupView.findViewById(R.id.btn_cancel);
        takePhotoButton=(Button)popupView.findViewById(R.id.btn_take_photo);
        pickPhotoButton=(Button)popupView.findViewById(R.id.btn_pick_photo);
        cancelButton.setOnClickListener(photoMenuListener);
        takePhotoButton.setOnClickListener(photoMenuListener);
        pickPhotoButton.setOnClickListener(photoMenuListener);
        popupWindow = new SFPopupWindow(BridgeWebViewActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                popupView.findViewById(R.id.pop_layout).getTop());
        // Anchored to the decor view with bottom and horizontal-center gravity, so the menu
        // appears along the bottom edge of the window.
        popupWindow.showAtLocation(BridgeWebViewActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
      }
    });
    webView.registerHandler("finish", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        finish();
      }
    });
    webView.registerHandler("share", new BridgeHandler() {//分享
      @Override
      public void handler(String data, CallBackFunction function) {
        // From Android 6.0 the share starts here only when requestActivityPermission returns true
        // for code 8; otherwise onRequestPermissionsResult starts it once
        // PermissionsUtil.requestPermissionsResult returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (PermissionsUtil.requestActivityPermission(BridgeWebViewActivity.this, 8))
          shareWeb(null, null);
        } else
          shareWeb(null, null);
      }
    });
    // Returning false only logs the action and leaves the touch to the WebView's own handling.
    webView.setOnTouchListener(new View.OnTouchListener() {//记录触摸事件
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Log.i("BridgeWeb","Movtion"+event.getAction());
        return false;
      }
    });

  }
  /**
   * Back first leaves fullscreen, then closes on exempt pages or when there is no history, and
   * otherwise steps back. Returns false for every key without calling super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (customView == null) {
          if (webView.canGoBack()) {
            if(isExemptUrl())
              finish();
            else {
              // Back navigation reads from cache when it can, so the previous page returns without
              // a refetch; this mode stays set for every later load too.
              webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
              webView.goBack();
            }
          }else{
            finish();
          }
        } else {
          chromeClient.onHideCustomView();
        }
    }
    return false;
  }

  /**
   * True when any exempt substring appears in the current page's original URL, or when history
   * holds exactly two entries and the first one contains it. Example: history [appgate page,
   * detail page] has size 2 and matches at index 0, so back closes instead of returning to the
   * gate page.
   */
  private boolean isExemptUrl(){
    WebBackForwardList historyList=webView.copyBackForwardList();
    boolean back=false;
    for(String url:exemptUrls) {
      if (webView.getOriginalUrl().contains(url)||(historyList.getSize()==2&&historyList.getItemAtIndex(0).getOriginalUrl().contains(url))) {
        back=true;
        break;
      }
    }
    return back;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A non-OK result, such as a cancelled picker, sends no reply to the stored callback.
    if (resultCode==RESULT_OK) {
      // Code 0 is the pre-KitKat picker, whose content URI goes straight to the crop activity;
      // code 1 first resolves a file path and wraps it in a FileProvider URI.
      if (requestCode==0) {      //选择图片
        if (cropWidth!=0&&cropHeight!=0){
          startCrop(data.getData());
        }else {
          String imgPath = SFFileUtil.getPhotoPath(this, data.getData());
          String imgType = SFFileUtil.GetExt(imgPath);
          Bitmap bitmap=SFBitMapUtil.getMaxImage(imgPath, maxLength, quality);
          sendImageResult(imgType,bitmap);
        }
      }else if (requestCode==1) {//选择图片
        String imgPath = SFFileUtil.getPhotoPath(this, data.getData());
        if (cropWidth!=0&&cropHeight!=0)
          startCrop(FileProviderAPI24.getUriForFile(this,imgPath!=null?new File(imgPath):null,"wxga.lanroren.cn"));
        else {
          String imgType = SFFileUtil.GetExt(imgPath);
          Bitmap bitmap=SFBitMapUtil.getMaxImage(imgPath, maxLength, quality);
          sendImageResult(imgType,bitmap);
        }
      }else if (requestCode==2) {//拍照
        // Rebuilds the path handed to the camera as EXTRA_OUTPUT from photoName; the camera's
        // returned Intent data is not read.
        String imgPath=Constant.RootDir + "Image/" + photoName + ".jpg";
        if (cropWidth!=0&&cropHeight!=0)
          startCrop(FileProviderAPI24.getUriForFile(this,new File(Constant.RootDir + "Image/" + photoName + ".jpg"),"wxga.lanroren.cn"));
        else {
          String imgType = SFFileUtil.GetExt(imgPath);
          Bitmap bitmap=SFBitMapUtil.getMaxImage(imgPath, maxLength, quality);
          sendImageResult(imgType,bitmap);
        }
      }else if (requestCode==3){//剪切图片
        // Code 3 is the crop result; because return-data was set, the cropped bitmap arrives under
        // the "data" extra.
        Bundle extras = data.getExtras();
        if (extras != null) {
          Bitmap bmp = extras.getParcelable("data");
          assert (bmp != null);
          // Each scale factor is target size over returned size, e.g. a 200x250 result with crop
          // 400x500 gives 2.0 and 2.0.
          float scaleX = (float) cropWidth / bmp.getWidth();
          float scaleY = (float) cropHeight / bmp.getHeight();
          Bitmap resizedBitmap = SFBitMapUtil.zoomBitmap(bmp, scaleX, scaleY);
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
          // The reply type is ".jpg" for every cropped image, whatever the source file was.
          sendImageResult(".jpg",resizedBitmap);
        }
      }
    }
  }
  /**
   * Uses the platform crop action with a 4:5 aspect ratio and the requested output size; the
   * result comes back to onActivityResult under code 3.
   */
  private void startCrop(Uri uri) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, mimeType);
    intent.putExtra("crop", "true");
    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", 4);
    intent.putExtra("aspectY", 5);
    intent.putExtra("outputX", cropWidth);
    intent.putExtra("outputY", cropHeight);
    intent.putExtra("return-data", true);
    startActivityForResult(intent, 3);
  }
  /**
   * Builds the JSON reply for the stored callback: code 0 with the file extension in info and the
   * bitmap as Base64, or code -1 with an error message when decoding gave a null bitmap.
   * compressPic gets 100 whatever the quality field holds.
   */
  private void sendImageResult(String type,Bitmap bitmap){
    ImageItem result=new ImageItem();
    if (bitmap!=null) {
      byte[] bytes= SFBitMapUtil.compressPic(bitmap, 100);
      result.setCode(0);
      result.setInfo(type);
      result.setType("base64");
      result.setBitmapBase64(SFStringUtil.getBase64(bytes));
      callback.onCallBack(new Gson().toJson(result));
    }else {
      result.setCode(-1);
      result.setInfo("图片上传错误");
      callback.onCallBack(new Gson().toJson(result));
    }
  }
  //点击选择图片
  private View.OnClickListener photoMenuListener=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.btn_cancel) {
        popupWindow.dismiss();
      } else if (v.getId() == R.id.btn_take_photo) {
        // A new UUID per capture gives each photo its own file name; onActivityResult reads the
        // same name back.
        photoName= UUID.randomUUID().toString();
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(BridgeWebViewActivity.this,new File(Constant.RootDir + "Image/", photoName + ".jpg"),"wxga.lanroren.cn"));
        startActivityForResult(intent,2);
        popupWindow.dismiss();
      } else if (v.getId() == R.id.btn_pick_photo) {
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // KitKat and later use code 1 so the result is resolved through a file path; older
        // versions use code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          startActivityForResult(intent, 1);
        } else {
          startActivityForResult(intent, 0);
        }
        popupWindow.dismiss();
      }
    }
  };
  private void closeActivity(){
finish();
  }
  /**
   * Routes page dialogs to app dialogs, tracks load progress and swaps fullscreen views in and out
   * of container.
   */
  private class ChromeClient extends WebChromeClient{
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      DialogUtil.showAlertDialog(BridgeWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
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
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      DialogUtil.showAlertDialog(BridgeWebViewActivity.this, R.mipmap.ic_launcher, view.getTitle(), message, true, true, false, new AlertDialogFragment.DialogOnClickListener() {
        @Override
        public void onPositiveClick() {
          result.confirm();
        }
        @Override
        public void onNegativeClick() {
          // Negative maps to cancel, so window.confirm returns false to the page.
          result.cancel();
        }
      });
      return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      // The page's own title is ignored; while the title bar is visible it shows the app name,
      // replacing the initial Loading text.
      if (titleLayout.getVisibility()==View.VISIBLE)
        titleView.setText(R.string.app_name);
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar hides; any lower value shows it again, so each new navigation brings the
      // bar back.
      if (newProgress == 100) {
        progressBar.setVisibility(View.GONE);
      } else {
        if (progressBar.getVisibility() == View.GONE)
          progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
      }
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      BridgeWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      // If a custom view is already showing, the new one is dismissed at once through its own
      // callback.
      if (customView!=null){
        callback.onCustomViewHidden();
        return;
      }
      // The WebView leaves the container while the custom view is shown and is added back in
      // onHideCustomView.
      container.removeView(webView);
      container.addView(view);
      customView =view;
      customViewCallback =callback;
    }

    @Override
    public void onHideCustomView() {
        // Returns early when no custom view is showing.
        if
                (customView==null)
          return;
      BridgeWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        container.removeView(customView);
        customView =null;
        container.addView(webView);
        // Notifying the stored callback lets the WebView end its fullscreen state.
        customViewCallback.onCustomViewHidden();
    }
  }

  /**
   * Replies with the cached GUID if there is one. With none cached it opens the login dialog only
   * when canLogin is true; otherwise function is never called and the page gets no reply.
   */
  public void getGuid(boolean canLogin,CallBackFunction function){
    String guid= shareUtil.getStringValue("guid","");
    if (!TextUtils.isEmpty(guid)) {
      function.onCallBack(guid);
    }else if(canLogin){
      showLoginDialog(function);
    }
  }

  /**
   * Login takes two requests. Method 1000 with the org serial returns authcode and loginid; method
   * 1101 then sends a salted hash, and on success the returned profile is cached in shareUtil and
   * its guid goes back to the page.
   */
  private void showLoginDialog(final CallBackFunction function){
    View dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_login,null);
    ImageView imgClose=(ImageView)dialogView.findViewById(R.id.imgLoginClose);
    imgClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogUtil.removeDialog(BridgeWebViewActivity.this);
      }
    });
    final EditText userNameEdit=(EditText)dialogView.findViewById(R.id.etUserName);
    final EditText pwdEdit=(EditText)dialogView.findViewById(R.id.etPWD);
    Button btnLogin=(Button)dialogView.findViewById(R.id.btnLogin);

    btnLogin.setOnClickListener(new View.OnClickListener() {//登录
      @Override
      public void onClick(View v) {
        final String userName=userNameEdit.getText().toString();
        final String password=pwdEdit.getText().toString();
        // If either field is empty, only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(userName)||TextUtils.isEmpty(password)) {
          toast(R.string.empty_username);
          return;
        }
        ISFDataListener listener=new ISFDataListener() {
          @Override
          public void onSuccess(Object result) {
            handleLogin((JSONObject) result);
          }

          public void handleLogin(JSONObject jsonObject){
            try {
              String authCode=jsonObject.getString("authcode");
              String loginID=jsonObject.getString("loginid");
              // The password hash, with dashes stripped, is appended to authcode and YZSN and
              // hashed again, with dashes stripped again; only this value goes into the URL as
              // sPassword.
              String sSPassword=SFEncryptionUtil.SHA(password);
              String sSNSource=SFEncryptionUtil.SHA(authCode+ Authorize.YZSN+sSPassword.replace("-","")).replace("-","");
              ISFDataListener listener=new ISFDataListener() {
                @Override
                public void onSuccess(Object result) {
                  handleUserInfo((JSONObject) result);
                }

                public void handleUserInfo(JSONObject jsonObject){
                  // The dialog is removed before parsing, so on a JSON error the user sees only a
                  // toast and the page gets no GUID.
                  DialogUtil.removeDialog(BridgeWebViewActivity.this);
                  try {
                    shareUtil.setStringValue("guid",jsonObject.getString("guid"));
                    shareUtil.setStringValue("name",jsonObject.getString("name"));
                    shareUtil.setStringValue("nickName",jsonObject.getString("nickname"));
                    shareUtil.setIntValue("khbh",jsonObject.getInt("customerid"));
                    shareUtil.setIntValue("khxb",jsonObject.getInt("sex"));
                    shareUtil.setStringValue("birthDay",jsonObject.optString("birthdate","1985-05-05"));//出生日期
                    shareUtil.setStringValue("mobile",jsonObject.getString("mobileno"));
                    shareUtil.setStringValue("photo",jsonObject.getString("photo"));
                    Calendar cal= Calendar.getInstance();
                    // exptime counts seconds from now: e.g. 7200 stores now plus two hours as
                    // epoch milliseconds.
                    cal.add(Calendar.SECOND,jsonObject.getInt("exptime"));
                    shareUtil.setLongValue("exptime",cal.getTimeInMillis());
                    function.onCallBack(jsonObject.getString("guid"));
                  } catch (JSONException e) {
                    toast(R.string.Deal_Error);
                  }
                }

                @Override
                public void onFailure(int failCode, String message) {
                  DialogUtil.removeDialog(BridgeWebViewActivity.this);
                  toast(message);
                }
              };
              // User name and device model are URI-encoded, and the device id is sent only as a
              // hash.
              String url="method=1101&sLoginID="+loginID+"&iVer=2"+
                      "&sSBXH="+ Uri.encode(SFMobileUtil.getDeiviceModel())+ "&sSBTZ="+SFEncryptionUtil.SHA(SFMobileUtil.getDeviceId(BridgeWebViewActivity.this))+
                      "&sUserName="+Uri.encode(userName)+"&sPassword="+sSNSource+"&format="+Constant.ReturnFormat;
              SFAccessQueue.getInstance().setOnJsonCall(BridgeWebViewActivity.this,url,"",true,true,listener);
            } catch (JSONException e) {
              toast(R.string.Deal_Error);
            }
          }

          @Override
          public void onFailure(int failCode, String message) {
            DialogUtil.removeDialog(BridgeWebViewActivity.this);
            toast(message);
          }
        };
        String url="method=1000&sOrgSN="+Authorize.FWSN+"&format="+Constant.ReturnFormat;
        SFAccessQueue.getInstance().setOnJsonCall(BridgeWebViewActivity.this,url,"",true,true,listener);
      }
    });


    DialogUtil.showDialog(dialogView);
    // The keyboard opens right away, together with the dialog.
    SFMobileUtil.openKeyboard(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Reached after the request made in the share handler; shares only when PermissionsUtil
    // returns true for this result.
    if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
      shareWeb(null, null);
    }
  }
  /**
   * Opens a share panel with three targets for a fixed web page, with the launcher icon as
   * thumbnail; the share outcome is not sent back to the page.
   */
  private void shareWeb(String thumbPath,CallBackFunction function){
    UMImage thumb =  new UMImage(this, R.mipmap.ic_launcher);
    UMWeb web = new UMWeb("https://www.health-app.example/down/Health.aspx");
    web.setTitle("爱警健康");//标题
    web.setThumb(thumb);  //缩略图
    web.setDescription("指尖上的健康管家，让健康变得更简单！赶快下载吧！");//描述
    new ShareAction(BridgeWebViewActivity.this).setDisplayList( SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE )
            .withMedia(web)
            .setCallback(new UMShareListener() {
              @Override
              public void onStart(SHARE_MEDIA platform) {

              }

              @Override
              public void onResult(SHARE_MEDIA platform) {

              }

              @Override
              public void onError(SHARE_MEDIA platform, Throwable t) {

              }

              @Override
              public void onCancel(SHARE_MEDIA platform) {

              }
            })
            .open();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The WebView is destroyed after super.onDestroy so its resources are released when the
    // activity ends.
    webView.destroy();
  }
}
