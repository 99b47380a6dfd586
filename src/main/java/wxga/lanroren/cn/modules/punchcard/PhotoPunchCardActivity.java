/*
 * Lets the user attach photos from the camera or a file picker, add a text description, and save a
 * diet (type 0) or exercise (type 1) check-in. The photo paths live in one list shared with the
 * grid adapter; the grid's extra last cell is the add button. Saving compresses each photo,
 * uploads it, and collects the returned IDs as comma-separated text. Once every photo has an ID,
 * the text, the IDs and the date go out in one request, and the result screen opens. Runtime
 * permissions must be granted before the photo-source popup is shown.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PhotoPunchCardAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/*
 * 照片打卡的编辑页面
 * */
public class PhotoPunchCardActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private EditText contentEdit;
    private String date;
    private GridView photoGrid;
    private TextView saveText;
    /**
     * The adapter holds this same list, so any add or remove here must be followed by
     * notifyDataSetChanged. A grid position equal to its size is the add cell, not a photo.
     */
    private List<String> photoPaths;
    /**
     * Request code for camera captures. The file picker uses codes 1 and 0, so onActivityResult
     * tells camera results from picker results by this value.
     */
    private final int captureRequestCode = 2;
    /**
     * Set only when the camera button is pressed. onActivityResult adds the capture to the list
     * only if this is non-empty.
     */
    private String photoDate;
    /**
     * Holds the most recent photo path. The camera branch sets it before launching, so the result
     * can add the file the camera wrote; picker results overwrite it with the resolved path.
     */
    private String photoPath;
    private PhotoPunchCardAdapter adapter;
    private SFPopupWindow popupWindow;
    private View popupView;
    /**
     * Collects server image IDs joined by commas, in the order the upload callbacks arrive. It is
     * cleared on any upload or sign-in failure, so the next save starts from an empty list.
     */
    private StringBuilder uploadedImages;
    private int points;//积分
    /*0->饮食  1->运动*/
    private int type = 0;

    /**
     * Allocates both collections at construction, so the adapter built later in onCreate gets the
     * same list instance the activity mutates.
     */
    public PhotoPunchCardActivity() {
        photoPaths = new ArrayList<>();
        uploadedImages = new StringBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_punchcard);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        // Date string for the check-in. uploadSign may replace it with the current time when it is
        // today.
        date = getIntent().getStringExtra("RQ");
        // Defaults to 0 (diet) when the caller passes no type. It picks the hint text and the
        // validation toasts.
        type = getIntent().getIntExtra("Type", 0);
        initViews();
        setListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        contentEdit = (EditText) findViewById(R.id.edText);
        photoGrid = (GridView) findViewById(R.id.gvAddTZPIC);
        saveText = (TextView) findViewById(R.id.txtContent);
        saveText.setText("保存");
        saveText.setTextColor(ContextCompat.getColor(this, R.color.dimorange));
        txtTitle.setText(R.string.Sign);

        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除 GridView 单击item时的背景色
        // deleteClickListener is a field initializer, so it already exists when onCreate runs; the
        // adapter attaches it to each photo's delete control.
        adapter = new PhotoPunchCardAdapter(this, photoPaths, deleteClickListener);
        photoGrid.setAdapter(adapter);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated once and reused: each time the popup opens, a new SFPopupWindow wraps this same
        // view, so the button listeners wired below stay valid.
        popupView = inflater.inflate(R.layout.popupmenu_photo, null);
        Button cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        Button takePhoto = (Button) popupView.findViewById(R.id.btn_take_photo);
        Button pickPhoto = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancel.setOnClickListener(popupClickListener);
        takePhoto.setOnClickListener(popupClickListener);
        pickPhoto.setOnClickListener(popupClickListener);

        /*饮食和运动两种情况下提示语不同*/
        if (type == 0) {
            contentEdit.setHint(R.string.photo_punchcard_ss_des);
        } else if (type == 1) {
            contentEdit.setHint(R.string.photo_punchcard_yd_des);
        }
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        saveText.setOnClickListener(this);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == photoPaths.size()) {/*说明是加号图片，则弹出选择界面*/
                    // Because of short-circuit evaluation, permission 8 is asked only after 4 is
                    // granted. If either is still pending, the popup is shown later from
                    // onRequestPermissionsResult instead of here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {/*6.0以上版本，需要动态需要权限*/
                        if (PermissionsUtil.requestActivityPermission(PhotoPunchCardActivity.this, 4)
                                && PermissionsUtil.requestActivityPermission(PhotoPunchCardActivity.this, 8)) {
                            popupWindow = new SFPopupWindow(PhotoPunchCardActivity.this, popupView,
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                                    popupView.findViewById(R.id.pop_layout).getTop());
                            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            SFMobileUtil.closeKeyboard(PhotoPunchCardActivity.this);
                        }
                    } else {
                        popupWindow = new SFPopupWindow(PhotoPunchCardActivity.this, popupView,
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                                popupView.findViewById(R.id.pop_layout).getTop());
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        SFMobileUtil.closeKeyboard(PhotoPunchCardActivity.this);
                    }
                }

            }
        });
    }
    /*6.0以上版本回调函数，用于处理动态权限申请返回结果*/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Chains the two requests. Once code 4 is granted, permission 8 is checked or requested;
        // if 8 is already held, the popup opens now, otherwise it opens from the code-8 branch.
        if (requestCode == 4) {
            boolean result = PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "");
            if (result && PermissionsUtil.requestActivityPermission(this,
                    8)) {
                popupWindow = new SFPopupWindow(this, popupView,
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                SFMobileUtil.closeKeyboard(this);
            }

        } else if (requestCode == 8) {
            boolean result = PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "");
            if (result) {
                popupWindow = new SFPopupWindow(this, popupView,
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                SFMobileUtil.closeKeyboard(this);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtContent:

                // The four branches cover every mix of empty/non-empty text and zero/some photos.
                // For example, empty text with 2 photos shows the "describe" toast, and only text
                // plus at least one photo starts the upload.
                int photoNum = photoPaths.size();
                if (TextUtils.isEmpty(contentEdit.getText()) && photoNum == 0) {
                    if (type == 0) {
                        toast("请完善照片及膳食情况");
                    } else if (type == 1) {
                        toast("请完善照片及运动情况");
                    }
                } else if (TextUtils.isEmpty(contentEdit.getText()) && photoNum > 0) {
                    if (type == 0) {
                        toast("请描述您的膳食情况");
                    } else if (type == 1) {
                        toast("请描述您的运动情况");
                    }
                } else if (!TextUtils.isEmpty(contentEdit.getText()) && photoNum == 0) {
                    toast("请上传照片");
                } else if (!TextUtils.isEmpty(contentEdit.getText()) && photoNum > 0) {
                    // The progress dialog is removed only by the upload or sign-in callbacks, on
                    // success or failure.
                    DialogUtil.showProgressDialog(this, R.anim.progress_circular,
                            getResources().getString(R.string.Dealing));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each photo is scaled and compressed on this background thread, and
                            // every upload is queued from here. The uploads run side by side, so
                            // the sign-in request goes out from the success callback that
                            // completes the list of IDs, whichever upload that is.
                            for (int i = 0; i < photoPaths.size(); i++) {
                                byte[] imageData = SFBitMapUtil.compressPic(SFBitMapUtil.getMaxImage(photoPaths.get(i), 960, 100), 100);
                                // 当图片上传为最后一张时，进行签到
                                if (i == photoPaths.size() - 1) {
                                    uploadImage(imageData, true);
                                } else {
                                    uploadImage(imageData, false);
                                }
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * 照片上传，获取图片ID
     */
    private void uploadImage(byte[] imageData, final boolean update) {
        // Query string for the image upload: the session GUID plus fixed size and extension
        // parameters. The compressed bytes travel separately as the request body.
        String method = "guid=" + getGUID()
                + "&width=120&height=120&maxside=120&minside=120&ext=jpg";
        SFAccessQueue.getInstance().setOnSaveImage(PhotoPunchCardActivity.this, method, true, true, imageData,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        handleSuccess((JSONObject) response);
                    }

                    public void handleSuccess(JSONObject object) {
                        try {
                            // A comma is added only when IDs are already present, so the first ID
                            // has none; IDs 11 then 12 give "11,12".
                            if (!TextUtils.isEmpty(uploadedImages.toString())) {
                                uploadedImages.append(",");
                            }
                            uploadedImages.append(object.getString("Value"));

                            // 上传
                            if (uploadedImages.toString().split(",").length == photoPaths.size()) {
                                uploadSign();
                            }
                        } catch (JSONException e) {
                            DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                            uploadedImages.delete(0, uploadedImages.toString().length());
                            toast("上传失败");
                        }
                    }

                    @Override
                    public void onFailure(int error, String errorInfo) {
                        // Clearing the IDs means a retried save uploads every photo again rather
                        // than reusing earlier IDs.
                        uploadedImages.delete(0, uploadedImages.toString().length());
                        toast("上传失败:" + errorInfo);
                        DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                    }
                });
    }

    public void uploadSign() {
        try {
            // If the chosen date is today, it becomes the current time as formatted by SFDateUtil.
            // Any other date is sent unchanged. A parse exception is only printed, and the date
            // stays as it was.
            if (SFDateUtil.isToday(date, "yyyy-MM-dd")) {
                date = SFDateUtil.getTimeFrom(Calendar.getInstance().getTimeInMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The description is placed directly in the query string, so it is URL-encoded first; for
        // example, a space becomes "+".
        String postDesn = getConvertUTF(contentEdit.getText().toString());// 转码
        // Sign-in call 3253: a fixed category value of 1, the encoded text, the comma-joined image
        // IDs and the date.
        String method = "guid=" + getGUID()
                + "&method=3253"
                + "&iDKFL=" + 1
                + "&sWBNR=" + postDesn
                + "&asTPList=" + uploadedImages.toString()
                + "&dtDKSJ=" + date;
        SFAccessQueue.getInstance().setOnJsonCall(this, method, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        handleSuccess((JSONObject) response);
                    }

                    public void handleSuccess(JSONObject object) {
                        // On success the dialog closes, and optInt reads the points and the record
                        // ID, giving 0 if a key is absent. These, with the date, go to the info
                        // screen.
                        DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                        points = object.optInt("JFSL");

                        /*跳转到打卡信息界面*/
                        Intent intent = new Intent(PhotoPunchCardActivity.this, PhotoPunchCardInfoActivity.class);
                        intent.putExtra("PhotoPunchCardActivity", true);
                        intent.putExtra("JFSL", points);
                        intent.putExtra("RQ", date);
                        intent.putExtra("DKID", object.optInt("Value"));
                        startActivity(intent);
                        // Finishing here means Back from the info screen does not return to this
                        // edited form.
                        finish();
                    }

                    @Override
                    public void onFailure(int error, String errorInfo) {
                        DialogUtil.removeDialog(PhotoPunchCardActivity.this);
                        // Clears the IDs so a retry re-uploads every photo and builds a fresh ID
                        // list.
                        uploadedImages.delete(0, uploadedImages.toString().length());
                        toast("打卡失败:" + errorInfo);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera or picker leaves the list and
        // the popup as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == captureRequestCode) {
                // The camera returns no path of its own. It wrote to the photoPath chosen before
                // launch, so that path is added if this activity started the capture.
                if (!TextUtils.isEmpty(photoDate)) {
                    photoPaths.add(photoPath);
                    adapter.notifyDataSetChanged();
                }

            } else if (requestCode == 1) {
                // Codes 1 and 0 are handled the same way: SFFileUtil turns the returned content
                // URI into a file path, and an empty result adds nothing.
                photoPath = SFFileUtil.getPhotoPath(this, data.getData());
                if (!TextUtils.isEmpty(photoPath)) {
                    photoPaths.add(photoPath);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == 0) {
                photoPath = SFFileUtil.getPhotoPath(this, data.getData());
                if (!TextUtils.isEmpty(photoPath)) {
                    photoPaths.add(photoPath);
                    adapter.notifyDataSetChanged();
                }
            }
            if (popupWindow != null)
                popupWindow.dismiss();
        }

    }

    /**
     * 每个条目的删除按钮点击监听，用于弹出是否删除对话框
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects an Integer tag holding the item's list position. It is captured as final, so
            // the confirm callback removes the same entry the user tapped.
            final int position = (Integer) v.getTag();
            DialogUtil.showAlertDialog(PhotoPunchCardActivity.this, R.mipmap.ic_launcher, "提示",
                    "您确定删除该图片？", true, true, true,
                    new AlertDialogFragment.DialogOnClickListener() {

                        @Override
                        public void onPositiveClick() {
                            // Removing shifts the later photos down one place; notifying the
                            // adapter rebuilds the grid, so the delete tags match the new
                            // positions.
                            photoPaths.remove(position);
                            adapter.notifyDataSetChanged();
                            DialogUtil
                                    .removeDialog(PhotoPunchCardActivity.this);
                        }

                        @Override
                        public void onNegativeClick() {
                            DialogUtil
                                    .removeDialog(PhotoPunchCardActivity.this);
                        }
                    });
        }
    };

    /**
     * popupwindow点击监听
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {
                popupWindow.dismiss();
                /*判断SDCard是否存在*/
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            PhotoPunchCardActivity.this);
                    builder.setTitle("提示").setMessage("SD卡不可用！")
                            .setPositiveButton("确定", null).show();
                    return;
                }
                /*创建路径*/
                File dirPath = new File(Constant.HealthPIC);
                // Creates the photo directory on first use, so the camera has a folder to write
                // into.
                if (!dirPath.exists()) {
                    dirPath.mkdirs();
                }
                // 建立日期用来为每张照片命名
                photoDate = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),
                        "yyyyMMddHHmmss");
                photoPath = Constant.HealthPIC + photoDate + ".jpg";

                File pictureFile = new File(photoPath);

                //照片的存储路径为URI
                Uri photoUri = FileProviderAPI24.getUriForFile(PhotoPunchCardActivity.this, pictureFile, "wxga.lanroren.cn");

                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra("orientation", 0);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(camera, captureRequestCode);
            } else if (v.getId() == R.id.btn_pick_photo) {
                popupWindow.dismiss();
                // 打开文件
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // 高API级别（>=19 Build.VERSION_CODES.KITKAT）
                    startActivityForResult(intent,
                            1);
                } else {
                    // 低API级别（<19 Build.VERSION_CODES.KITKAT）
                    startActivityForResult(intent,
                            0);
                }
            }
        }
    };

    /**
     * Trims and UTF-8 URL-encodes the input for use in a query string. If the encoding is
     * unsupported, the exception is printed and the original, untrimmed text is returned.
     */
    public String getConvertUTF(String url) {
        try {
            url = URLEncoder.encode(url.trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
