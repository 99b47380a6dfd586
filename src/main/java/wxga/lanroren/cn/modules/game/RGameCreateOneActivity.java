/*
 * Runs the first step of creating a running-group event: the user picks a gallery image or takes a
 * camera photo, a crop activity trims it to 160 by 200, and the resulting JPEG bytes are uploaded
 * and shown as a preview. The id returned by a successful upload is kept in uploadedImageId. The
 * next button hands that id, with the flags and event id read from the launch intent, to
 * RGameCreateTwoActivity. photoFileName links the camera, crop and result steps, so it is saved
 * across recreation. When step two comes back with RESULT_OK, this screen closes too and passes
 * its IsRefresh value on to its own caller.
 */
package wxga.lanroren.cn.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.PermissionsUtil;

/**
 * 类名：RGameCreateOneActivity.java
 * 功能：创建跑团赛事第一步(上传头像)
 */

public class RGameCreateOneActivity extends BaseActivity {

    private TextView titleText;

    // button
    private Button nextButton, pickPhotoButton, takePhotoButton;

    // imageView
    private ImageView backImage, photoImage;

    private boolean isCreateGame = false;
    private boolean isJoinGame = false;
    /**
     * Set from the IsRefresh extra that step two returns, and handed back to this screen's caller
     * by finishWithResult.
     */
    private boolean isRefresh = false;

    // string
    private String uploadedImageId, photoFileName;
    /**
     * Used both as the picker filter and as the data type of the crop intent.
     */
    private final String imageMimeType = "image/*";

    // boolean
    private boolean pickFromGallery = true;

    /**
     * Request code for step two, kept apart from codes 0 to 4, which the picker, camera and crop
     * use, so onActivityResult can tell the results apart.
     */
    private final int nextRequestCode = 5;

    /**
     * Event id from the iBSID extra, 0 when absent; this screen only forwards it.
     */
    private int bsId = 0;

    /**
     * Forwarded unchanged to step two as bOrgFlag.
     */
    private boolean orgFlag = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera and crop outputs are located only through this name, so a recreated activity
        // must get it back to find those files.
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, and photoFileName then stays null until a photo is
        // taken or picked.
        if (savedInstanceState != null) photoFileName = savedInstanceState.getString("photoFileName");

        // control and view
        setContentView(R.layout.activity_rgamecreateone);

        setImmerseLayout(findViewById(R.id.relTitleLay), false);

        // Missing extras fall back to false or 0; the four values are passed through to step two
        // without being changed here.
        this.isCreateGame = getIntent().getBooleanExtra("bCreateGame", false);
        this.isJoinGame = getIntent().getBooleanExtra("bJoinGame", false);
        this.bsId = getIntent().getIntExtra("iBSID", 0);
        this.orgFlag = getIntent().getBooleanExtra("bOrgFlag", false);

        initViews();
    }

    // 初始化控件
    private void initViews() {

        titleText = (TextView) findViewById(R.id.txtTitle);

        nextButton = (Button) findViewById(R.id.btnNext);

        pickPhotoButton = (Button) findViewById(R.id.btnPickPhoto);

        takePhotoButton = (Button) findViewById(R.id.btnTakePhoto);

        backImage = (ImageView) findViewById(R.id.imgBack);

        photoImage = (ImageView) findViewById(R.id.ivPhoto);

        titleText.setText(R.string.Creat_Run_Group_Games);

        backImage.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        pickPhotoButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
    }

    // 单击事件监听
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The back icon behaves like the back key and returns RESULT_OK with IsRefresh.
            if (v.getId() == R.id.imgBack) {
                finishWithResult();
            } else if (v.getId() == R.id.btnNext) {
                // uploadedImageId is set only in the upload's success callback, so tapping next
                // while an upload is still running, or after it failed, shows the toast instead.
                if (!TextUtils.isEmpty(uploadedImageId)) {
                    Intent intent = new Intent(RGameCreateOneActivity.this,
                            RGameCreateTwoActivity.class);
                    intent.putExtra("sMID", uploadedImageId);
                    intent.putExtra("bCreateGame", isCreateGame);
                    intent.putExtra("bJoinGame", isJoinGame);
                    intent.putExtra("iBSID", bsId);
                    intent.putExtra("bOrgFlag", orgFlag);
                    // Started for a result so that onActivityResult can close this screen once
                    // step two finishes.
                    startActivityForResult(intent, nextRequestCode);
                } else {
                    toast("请设置团头像");
                }
            }
            // 从相册选择
            else if (v.getId() == R.id.btnPickPhoto) {
                // Remembers which action was tapped so onRequestPermissionsResult can resume the
                // same one after the permission prompt.
                pickFromGallery = true;
                // On API 23 and above, the picker opens at once only when both calls, with codes 4
                // and then 8, return true; otherwise onRequestPermissionsResult resumes the
                // action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(
                            RGameCreateOneActivity.this, 4)) {
                        if (PermissionsUtil.requestActivityPermission(
                                RGameCreateOneActivity.this, 8)) {
                            pickPhotoFromGallery();
                        }
                    }
                } else {
                    pickPhotoFromGallery();
                }

            }
            // 拍照
            else if (v.getId() == R.id.btnTakePhoto) {
                // Same permission sequence as the gallery branch, but resumes the camera.
                pickFromGallery = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(
                            RGameCreateOneActivity.this, 4)) {
                        if (PermissionsUtil.requestActivityPermission(
                                RGameCreateOneActivity.this, 8)) {
                            takePhotoWithCamera();
                        }
                    }
                } else {
                    takePhotoWithCamera();
                }
            }

        }

    };

    // 从相册选择照片
    private void pickPhotoFromGallery() {

        // When storage is not mounted, ensureStorageDir shows its dialog and the check below
        // returns, so no intent is launched.
        ensureStorageDir();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(imageMimeType);
        // KitKat and above use code 1 and older versions use code 0, because onActivityResult
        // turns the returned uri into a file path only for code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(intent, 1);
        } else {
            startActivityForResult(intent, 0);
        }
    }

    // 调用相机拍照
    private void takePhotoWithCamera() {

        ensureStorageDir();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        // A 14-digit timestamp down to the second names the photo file; the crop step later reuses
        // the same name.
        photoFileName = SFDateUtil.getStringByFormat(
                Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full photo to RootDir/Image/<name>.jpg through a content uri with
        // the app's authority, and result code 2 rebuilds that same path from photoFileName.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(
                RGameCreateOneActivity.this,
                new File(Constant.RootDir + "Image/", photoFileName + ".jpg"),
                "wxga.lanroren.cn"));
        startActivityForResult(intent, 2);
    }

    // 若SD卡可用,创建图片存放路径
    private void ensureStorageDir() {

        // Creates only the Constant.Cache directory when storage is mounted; each caller checks
        // the state again on its own and returns.
        boolean sD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (!sD) {// 无SD卡
            // Both listener bodies are empty, so the dialog only informs the user.
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "SD卡不可用！",
                    true, true, false,
                    new AlertDialogFragment.DialogOnClickListener() {

                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        } else {
            File file = new File(Constant.Cache);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, crop or step two, is ignored and
        // leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            // 从相册获取图片-4.4及以上版本
            if (requestCode == 1) {
                // A fresh name is needed here because on newer devices the crop writes its output
                // under this name (code 4).
                photoFileName = SFDateUtil.getStringByFormat(
                        Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                // The picked uri is resolved to a file path and then rewrapped as a provider uri
                // before it is handed to the crop activity.
                cropImage(FileProviderAPI24.getUriForFile(
                        RGameCreateOneActivity.this,
                        new File(SFFileUtil.getPhotoPath(this, data.getData())),
                        "wxga.lanroren.cn"));
            }
            // 从相册获取图片-4.4以下版本
            else if (requestCode == 0) {
                // Code 0 only occurs below KitKat, where cropImage always takes the return-data
                // branch, so no file name is needed.
                cropImage(data.getData());
            }
            // 拍照
            else if (requestCode == 2) {
                // The crop reads the camera file, and on the file-output branch it writes its
                // result back to the same path.
                cropImage(FileProviderAPI24.getUriForFile(
                        RGameCreateOneActivity.this,
                        new File(Constant.RootDir + "Image/" + photoFileName + ".jpg"),
                        "wxga.lanroren.cn"));
            }
            // 裁剪图片后-直接返回图片数据,上传
            else if (requestCode == 3) {
                // If the crop returned no extras, nothing is uploaded and the preview stays
                // unchanged.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    // Scales to exactly 160 by 200: a 320 by 400 bitmap gives sx = sy = 0.5, and a
                    // 160 by 200 bitmap gives 1.
                    float sx = 160 / (float) bitmap.getWidth();
                    float sy = 200 / (float) bitmap.getHeight();
                    Bitmap image = SFBitMapUtil.zoomBitmap(bitmap, sx, sy);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    // The upload runs asynchronously, and the preview below is shown whether or
                    // not it succeeds.
                    uploadImage(stream.toByteArray());
                    Glide.with(getApplicationContext()).load(stream.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage);
                }
            }
            // 裁剪图片后-读取裁剪后的图片文件
            else if (requestCode == 4) {
                // The crop's file output is expected at this path, named after photoFileName.
                if (SFFileUtil.isFileExist(Constant.RootDir + "Image/"
                        + photoFileName + ".jpg")) {
                    Bitmap bitmap = null;
                    // try-with-resources closes the stream even when decoding fails.
                    try (InputStream in = getContentResolver().openInputStream(Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg")))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An IO error and an undecodable file both leave bitmap null and end here with
                    // the toast.
                    if (bitmap == null) {
                        toast("图片不存在");
                        return;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // No scaling on this path; the size comes from the crop's outputX and outputY.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    uploadImage(stream.toByteArray());
                    Glide.with(getApplicationContext()).load(stream.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage);
                } else {
                    toast("图片不存在");
                }
            }
            // 下一步返回
            else if (requestCode == nextRequestCode) {
                // Without data, isRefresh keeps its earlier value.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    isRefresh = extras.getBoolean("IsRefresh", false);
                }
                // Step two returns RESULT_OK on every path except its back icon, so this screen
                // closes after it.
                finishWithResult();
            }
        }
    }

    // 上传图片
    private void uploadImage(byte[] imageByte) {
        // The result arrives through the listener: only onSuccess stores an id, while a failure
        // only toasts, so an id from an earlier successful upload stays usable.
        SFAccessQueue.getInstance().setOnSaveImage(
                RGameCreateOneActivity.this,
                "guid=" + getGUID()
                        + "&width=120&height=120&maxside=120&minside=120&ext=jpg",
                true, true, imageByte, new ISFDataListener() {

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        toast("头像上传失败:" + errorInfo);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        JSONObject imageObject = (JSONObject) resultObj;
                        saveImageId(imageObject);
                    }
                });
    }

    // 储存imageId
    private void saveImageId(JSONObject jsonObject) {
        try {
            // The uploaded image's id is read from the Value field; if the key is missing, the
            // exception is logged and the previous id is kept.
            uploadedImageId = jsonObject.getString("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用系统自带截图
     */
    private void cropImage(Uri uri) {
        // The 4:5 aspect ratio matches the 160 by 200 output, so the result needs no distortion
        // when it is scaled later.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, imageMimeType);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);// 裁剪框比例
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);// 输出图片大小
        intent.putExtra("outputY", 200);

        // Data is returned directly below API 24, except on API 23 when Build.BRAND matches the
        // brand in the check; API 22 gives code 3, while API 25, or API 23 on that brand, gives
        // code 4.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !"Xiaomi"
                .equalsIgnoreCase(Build.BRAND))
                ) {
            // 24以下版本(23的小米手机除外),直接返回图片数据
            intent.putExtra("return-data", true);
            // Handled under code 3, which reads the "data" parcelable from the extras.
            startActivityForResult(intent, 3);
        } else {
            // 24及以上版本或23的小米手机
            // 指定裁剪后图片的储存路径
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // photoFileName must already be set here, either by takePhotoWithCamera or by the code
            // 1 branch, because the output file is named from it.
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Constant.RootDir + "Image/",
                            photoFileName + ".jpg")));
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 4);
        }
    }

    /**
     * 动态权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Once code 4 is granted, code 8 is still required, and that request may again defer the
        // action to the code 8 branch.
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(
                    RGameCreateOneActivity.this, requestCode, permissions,
                    grantResults, "")) {
                if (PermissionsUtil.requestActivityPermission(
                        RGameCreateOneActivity.this, 8)) {
                    if (pickFromGallery) {
                        pickPhotoFromGallery();
                    } else {
                        takePhotoWithCamera();
                    }
                }
            }
        } else if (requestCode == 8) {
            if (PermissionsUtil.requestPermissionsResult(
                    RGameCreateOneActivity.this, requestCode, permissions,
                    grantResults, "")) {
                // Both grants are in place now, so the action remembered in pickFromGallery runs.
                if (pickFromGallery) {
                    pickPhotoFromGallery();
                } else {
                    takePhotoWithCamera();
                }
            }
        }
    }

    // 重写返回键方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through finishWithResult, so the caller always gets RESULT_OK with IsRefresh.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses the launch intent as the result, so the caller gets its own extras back plus
     * IsRefresh, and always with RESULT_OK.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", isRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }
}
