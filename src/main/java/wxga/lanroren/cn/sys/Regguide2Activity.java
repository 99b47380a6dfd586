/*
 * Runs the profile step after registration: the user picks an avatar and a nickname. Tapping the
 * photo asks for permissions on Android M and later, then opens a popup offering camera, gallery
 * or cancel. The chosen image goes through the system crop intent at a 4:5 ratio with 160x200
 * output. It is then JPEG-compressed, uploaded with setOnSavePhoto and shown with Glide. Activity
 * results are keyed by request code: 0 and 1 are gallery, 2 is camera, 3 is a crop that returns a
 * bitmap, and 4 is a crop that writes a file. photoFileName links the capture, crop and read-back
 * steps and is kept across recreation. The command button passes the nickname on to
 * Regguide3Activity.
 */
package wxga.lanroren.cn.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class Regguide2Activity extends BaseActivity {

    private ImageView photoView;
    private EditText nickEdit;
    /**
     * Inflated once in initViews; every popup built in this class wraps this same view, so its
     * button listeners are attached only once.
     */
    private View popupView;
    private SFPopupWindow popupWindow;
    /**
     * Base name, without ".jpg", of the image under Constant.RootDir + "Image/". It is set by the
     * camera click and by result code 1, and read by the crop output and the code-4 read-back.
     */
    private String photoFileName;
    /**
     * MIME pattern shared by the gallery picker and the crop intent.
     */
    private final String imageType = "image/*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regguide2);
        StatusBarUtil.transparencyBar(this, null, false);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreation during the camera or crop round trip keeps the nickname and the
        // file name that the result handlers need.
        outState.putString("KHNC", nickEdit.getText().toString());
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is restored only if present; a saved null photoFileName still counts as present
        // and is restored as null.
        if (savedInstanceState.containsKey("KHNC")) {
            nickEdit.setText(savedInstanceState.getString("KHNC"));
        }
        if (savedInstanceState.containsKey("photoFileName")) {
            photoFileName = savedInstanceState.getString("photoFileName");
        }
    }

    private void initViews() {
        photoView = (ImageView) findViewById(R.id.imgPhoto);
        photoView.setOnClickListener(clickListener);
        RelativeLayout commandRelativeLayout = (RelativeLayout) findViewById(R.id.relCommand);
        commandRelativeLayout.setOnClickListener(clickListener);
        // Inflated with no parent, because SFPopupWindow hosts it rather than the activity layout.
        popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        Button cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        Button takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        Button pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancelButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
        pickPhotoButton.setOnClickListener(clickListener);
        nickEdit = (EditText) findViewById(R.id.edtKHNC);
        TextView commandTextView = (TextView) findViewById(R.id.txtComand);
        commandTextView.setText("下一步");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // Code 0 is the pre-KitKat gallery: the returned Uri goes straight to the crop.
                startCrop(data.getData());
            } else if (requestCode == 1) {
                // Code 1 is the KitKat+ gallery: the content Uri is resolved to a file path and
                // rewrapped through FileProviderAPI24 with the app authority. A fresh timestamp
                // name is also set for any crop file output.
                photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                startCrop(FileProviderAPI24.getUriForFile(this, new File(SFFileUtil.getPhotoPath(this, data.getData())), "wxga.lanroren.cn"));
            } else if (requestCode == 2) {
                // Code 2 is the camera: it reads the file whose name was fixed when the capture
                // button was tapped.
                startCrop(FileProviderAPI24.getUriForFile(this, new File(Constant.RootDir + "Image/" + photoFileName + ".jpg"), "wxga.lanroren.cn"));
            } else if (requestCode == 3) {
                // Code 3 is a crop that returned its bitmap inline under the "data" extra; a null
                // extras bundle is silently ignored.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap cropped = extras.getParcelable("data");
                    // The scale factors target 160x200; a 320x400 crop gives 0.5 and 0.5.
                    Bitmap photo = SFBitMapUtil.zoomBitmap(cropped, 160f / cropped.getWidth(), 200f / cropped.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The same quality-100 JPEG bytes are both uploaded and displayed.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    uploadPhoto(baos.toByteArray());
                    Glide.with(getApplicationContext()).load(baos.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoView);
                }
            } else if (requestCode == 4) {
                // Code 4 is a crop that wrote its output to the photoFileName file, so the file is
                // read back from disk.
                if (SFFileUtil.isFileExist(Constant.RootDir + "Image/" + photoFileName + ".jpg")) {
                    //读取裁剪后保存的图片文件并上传
                    Bitmap bitmap = null;
                    // try-with-resources closes the stream; an IOException or an undecodable file
                    // leaves bitmap null, and the user gets the not-found toast.
                    try (InputStream in = getContentResolver().openInputStream(Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg")))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) {
                        toast("图片不存在");
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    uploadPhoto(baos.toByteArray());
                    Glide.with(getApplicationContext()).load(baos.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoView);
                } else {
                    toast("图片不存在");
                }
            }
        }
    }


    /**
     * Builds the system crop request at a 4:5 aspect ratio with a 160x200 output, matching the
     * scale target used for code 3.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, imageType);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        int outX = 160;
        int outY = 200;
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        // On N and later, or M and later for one brand, the crop writes a JPEG to the
        // photoFileName file with URI grants and returns code 4. Otherwise it returns the bitmap
        // inline with code 3.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && "Xiaomi".equalsIgnoreCase(Build.BRAND))) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg")));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 4);
        } else {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    //修改头像
    private void uploadPhoto(final byte[] p) {
        // Uploads the bytes under the user's GUID with a jpg extension; on success the server's
        // "Value" is saved as "photo" in the same ShareUtil store that RegFragment writes.
        SFAccessQueue.getInstance().setOnSavePhoto(Regguide2Activity.this,
                "guid=" + getGUID() + "&ext=jpg",
                true, true, p, new ISFDataListener() {
                    @Override
                    public void onSuccess(final Object oJsonObject) {
                        handleSuccess((JSONObject) oJsonObject);
                    }

                    public void handleSuccess(final JSONObject oJsonResult) {
                        new ShareUtil(Regguide2Activity.this, "WXGAhealth").setStringValue("photo", oJsonResult.optString("Value"));
                        toast("头像修改成功");
                    }

                    @Override
                    public void onFailure(final int iResponsecode, final String SResultMessage) {
                        toast("头像上传失败:" + SResultMessage);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission codes 4 and 8 are separate from the activity result codes. A grant for 4 goes
        // on to request 8, and the popup opens once 8 is granted, whether directly or later
        // through the code-8 branch.
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                if (PermissionsUtil.requestActivityPermission(this, 8)) {
                    popupWindow = new SFPopupWindow(this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                    popupWindow.showAtLocation(getWindow().getDecorView(), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }
        else if (requestCode == 8) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                popupWindow = new SFPopupWindow(this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.showAtLocation(getWindow().getDecorView(), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgPhoto) {
                // On M and later the popup opens here only when both requestActivityPermission
                // calls return true; otherwise onRequestPermissionsResult opens it after the
                // grants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(Regguide2Activity.this, 4))
                        if (PermissionsUtil.requestActivityPermission(Regguide2Activity.this, 8)) {
                            popupWindow = new SFPopupWindow(Regguide2Activity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                            popupWindow.showAtLocation(getWindow().getDecorView(), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                } else {
                    // Below M there is no runtime permission prompt, so the popup opens at once.
                    popupWindow = new SFPopupWindow(Regguide2Activity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                    popupWindow.showAtLocation(getWindow().getDecorView(), android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (v.getId() == R.id.relCommand) {
                // The nickname is passed under the same "KHNC" key used for instance state; the
                // photo has already been uploaded, so it is not passed.
                Intent intent = new Intent(Regguide2Activity.this, Regguide3Activity.class);
                intent.putExtra("KHNC", nickEdit.getText().toString());
                startActivity(intent);
            }
            // Popup buttons are handled in a second if chain; their ids never match imgPhoto or
            // relCommand, so at most one branch acts per tap.
            if (v.getId() == R.id.btn_cancel) {
                popupWindow.dismiss();
            }
            //拍照
            else if (v.getId() == R.id.btn_take_photo) {

                // ensureCacheDir only shows an alert when storage is missing; the state check
                // below is what stops the capture.
                ensureCacheDir();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return;
                }
                // Names the file with a timestamp to the second, so the capture, crop and
                // read-back all target one file.
                photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera writes the full image to this provider Uri, and the result then
                // arrives as code 2.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(Regguide2Activity.this, new File(Constant.RootDir + "Image/", photoFileName + ".jpg"), "wxga.lanroren.cn"));
                startActivityForResult(intent, 2);
                // The popup is dismissed after the intent has been started.
                popupWindow.dismiss();
            }
            //相册
            else if (v.getId() == R.id.btn_pick_photo) {
                ensureCacheDir();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(imageType);
                // KitKat and later use code 1, whose result is resolved to a file path; older
                // versions use code 0, whose result Uri is cropped as is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
                popupWindow.dismiss();
            }
        }
    };

    private void ensureCacheDir() {
        // 如果sdcard不存在则不创建缓存路径
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Both handlers are empty, so the dialog only informs the user; the caller then checks
            // the storage state itself.
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "SD卡不可用！", true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }
            );
            return;
        }
        // Creates the Constant.Cache directory tree when it is absent.
        File root = new File(Constant.Cache);
        if (!root.exists()) {
            root.mkdirs();
        }
    }
}
