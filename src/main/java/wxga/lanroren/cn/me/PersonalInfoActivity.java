/*
 * Shows and edits the user's profile: name, nickname, sex, birth date, height, weight, area, and
 * three coded fields (department, sub-department, job). For the coded fields, the display name
 * sits in the TextView text and the server key sits in the view tag. Data arrives through batched
 * server calls whose lines are joined by "\r\n" and whose replies come back as a JSONArray in the
 * same order; the code lists must be parsed before stored keys can be turned into names. Pickers
 * and input dialogs write straight into the TextViews, and saveUserInfo reads everything back from
 * them, sends three requests at once and mirrors the values into the ShareUtil store. A new photo
 * comes from the camera or gallery, goes through a crop activity and is uploaded, and the returned
 * id is kept under "photo" so initViews can build the avatar URL from it.
 */
package wxga.lanroren.cn.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.DecimalsFilter;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.RangeFilter;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class PersonalInfoActivity extends BaseActivity {
    /**
     * Set in onCreate when the launching intent carries a non-null "from" extra. It makes
     * initViews skip the profile request and makes a successful save open MainActivity instead of
     * finishing.
     */
    private boolean fromOtherPage = false;
    /**
     * Both start null, are filled only from intent extras, and are read only in the fromOtherPage
     * branch of initViews.
     */
    private String nickname,name = null;
    /**
     * Photo id from the profile reply; it is written to the store only when non-empty.
     */
    private String photoUrl;
    private ShareUtil shareUtil;
    private TextView headNicknameView, headAreaView, nameView, nicknameView, sexView, birthdayView, area1View, area2View;
    private SFCircleImageView photoImage;
    private EditText heightEdit, weightEdit;
    private View dialogView, wheelContentView, popupMenuView;
    private Button okButton, cancelButton;
    private SFPopupWindow photoPopup;
    /**
     * Timestamp name (yyyyMMddHHmmss, 14 digits) of the JPEG under Constant.RootDir + "Image/".
     * The camera writes to this file and the file-output crop writes its result to the same path,
     * so the name must survive recreation of the activity.
     */
    private String photoFileName;
    /**
     * Raw "CodeList" object from the code-list reply. loadSubDepartmentCodes looks up
     * per-department arrays in it, so it must be set before any sub-department lookup.
     */
    private JSONObject codeList;
    /**
     * Province names; areaCities holds each province's city list at the same index. Both are
     * filled by loadAreaData from the asset.
     */
    private String[] areaProvinces;
    private String[][] areaCities;
    private TextView departmentView, subDepartmentView, jobView;
    /**
     * Parallel arrays: for each kind, names[i] is shown in the picker and keys[i] is the code sent
     * to the server, so each pair must keep the same order and length.
     */
    private String[] departmentNames, departmentKeys, subDepartmentNames, subDepartmentKeys, jobNames, jobKeys;

    /**
     * Used both as the gallery request type and as the crop input type.
     */
    private final String imageMimeType = "image/*";

    /**
     * Keeps photoFileName while the camera or crop activity runs and this one may be destroyed,
     * because request codes 2 and 4 rebuild the file path from it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before initViews so that a pending camera or crop result finds the same file
        // name.
        if (savedInstanceState != null) photoFileName = savedInstanceState.getString("photoFileName");
        setContentView(R.layout.activity_personalinfo);
        //标题栏沉浸
        if (StatusBarUtil.getSysType(PersonalInfoActivity.this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), false);
        }
        //软键盘默认隐藏，弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Named preference store. The "photo" value read in initViews is written by loadUserInfo
        // and uploadPhoto.
        shareUtil = new ShareUtil(this, "WXGAhealth");

        Intent intent = getIntent();
        if (intent != null) {
            // Any non-null value of "from" counts; its content is never read.
            if (intent.getStringExtra("from") != null) {
                fromOtherPage = true;
            }

            name = intent.getStringExtra("name");
            // The hasExtra guard leaves nickname null when the extra is absent, and initViews then
            // falls back to name for the nickname row.
            if (intent.hasExtra("nickname")) {
                nickname = intent.getStringExtra("nickname");
            }
        }

        initViews();
    }

    private void initViews() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(pageClickListener);
        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setText(R.string.PersonInfo);

        photoImage = (SFCircleImageView) findViewById(R.id.imgPhoto);
        photoImage.setOnClickListener(pageClickListener);
        // The avatar URL ends with the id stored under "photo". A SimpleTarget is used, so the
        // loaded drawable is set by hand on the circle view.
        String url = Constant.Photo_URL + "?id=" + shareUtil.getStringValue("photo","");
        Glide.with(getApplicationContext())
                .load(url)
                .placeholder(R.drawable.photo1)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                        setPhotoDrawable(drawable, glideAnimation);
                    }

                    private void setPhotoDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        photoImage.setImageDrawable(drawable);
                    }
                });
        headNicknameView = (TextView) findViewById(R.id.txtHeadKHNC);
        headAreaView = (TextView) findViewById(R.id.txtHeadArea);

        RelativeLayout relKHXM = (RelativeLayout) findViewById(R.id.relKHXM);
        relKHXM.setOnClickListener(pageClickListener);
        RelativeLayout relKHNC = (RelativeLayout) findViewById(R.id.relKHNC);
        relKHNC.setOnClickListener(pageClickListener);
        RelativeLayout relKHXB = (RelativeLayout) findViewById(R.id.relKHXB);
        relKHXB.setOnClickListener(pageClickListener);
        RelativeLayout relCSSJ = (RelativeLayout) findViewById(R.id.relCSSJ);
        relCSSJ.setOnClickListener(pageClickListener);
        RelativeLayout relHEIGHT = (RelativeLayout) findViewById(R.id.relHeight);
        relHEIGHT.setOnClickListener(pageClickListener);
        RelativeLayout relWEIGHT = (RelativeLayout) findViewById(R.id.relWeight);
        relWEIGHT.setOnClickListener(pageClickListener);
        RelativeLayout relQY = (RelativeLayout) findViewById(R.id.relQY);
        relQY.setOnClickListener(pageClickListener);
        RelativeLayout relFJ = (RelativeLayout) findViewById(R.id.relFJ);
        relFJ.setOnClickListener(pageClickListener);
        RelativeLayout relBM = (RelativeLayout) findViewById(R.id.relBM);
        relBM.setOnClickListener(pageClickListener);
        RelativeLayout relJZ = (RelativeLayout) findViewById(R.id.relJZ);
        relJZ.setOnClickListener(pageClickListener);

        nameView = (TextView) findViewById(R.id.txtKHXM);
        nicknameView = (TextView) findViewById(R.id.txtKHNC);
        sexView = (TextView) findViewById(R.id.txtKHXB);
        birthdayView = (TextView) findViewById(R.id.txtCSSJ);
        departmentView = (TextView) findViewById(R.id.txtFJ);
        subDepartmentView = (TextView) findViewById(R.id.txtBM);
        jobView = (TextView) findViewById(R.id.txtJZ);
        heightEdit = (EditText) findViewById(R.id.etHeight);
        heightEdit.setFilters(new InputFilter[]{new RangeFilter(250),new DecimalsFilter(1)});
        weightEdit = (EditText) findViewById(R.id.etWeight);
        weightEdit.setFilters(new InputFilter[]{new RangeFilter(1000),new DecimalsFilter(1)});
        area1View = (TextView) findViewById(R.id.txtQY1);
        area2View = (TextView) findViewById(R.id.txtQY2);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setText(R.string.Save);
        btnSave.setOnClickListener(pageClickListener);

        //拍照
        popupMenuView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        Button btnCancel = (Button) popupMenuView.findViewById(R.id.btn_cancel);
        Button btnTakePhoto = (Button) popupMenuView.findViewById(R.id.btn_take_photo);
        Button btnPickPhoto = (Button) popupMenuView.findViewById(R.id.btn_pick_photo);
        //取消按钮
        btnCancel.setOnClickListener(popupClickListener);
        //拍照按钮
        btnTakePhoto.setOnClickListener(popupClickListener);
        //从相册中选择
        btnPickPhoto.setOnClickListener(popupClickListener);

        // The profile loads only when the page was opened without "from". Otherwise only the
        // code lists and department data load.
        if (!fromOtherPage) {
            loadUserInfo();
        } else {
            loadCodeLists();
            // With a name extra, the header shows nickname, which may be null, while the nickname
            // row falls back to name when no nickname extra was given.
            if (name != null) {
                headNicknameView.setText(nickname);
                nameView.setText(name);
                if (nickname != null) {
                    nicknameView.setText(nickname);
                } else {
                    nicknameView.setText(name);
                }
            }
        }
    }

    /**
     * The request codes form the photo pipeline. Codes 0 and 1 are gallery picks (before and from
     * KitKat) and 2 is the camera shot; each of these leads to cropImage. Codes 3 and 4 are the
     * crop results, as an inline bitmap or as a written file. Only RESULT_OK is handled, so a
     * cancelled step ends the chain without a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {//直接选择文件Android4.4以前返回Uri
                cropImage(data.getData());
            } else if (requestCode == 1) {//直接选择文件Android4.4以后返回Uri
                // A fresh name is made here because the picked image lives elsewhere, and the
                // file-output branch of cropImage writes the cropped result under this name.
                photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                // The result of SFFileUtil.getPhotoPath is used as a file path and wrapped by the
                // FileProvider helper with the "wxga.lanroren.cn" authority before it is handed to
                // the crop activity.
                cropImage(FileProviderAPI24.getUriForFile(this, new File(SFFileUtil.getPhotoPath(this, data.getData())), "wxga.lanroren.cn"));
            } else if (requestCode == 2) {//裁剪
                // The camera wrote to the file named in popupClickListener, so the same
                // photoFileName rebuilds that path for cropping.
                cropImage(FileProviderAPI24.getUriForFile(this, new File(Constant.RootDir + "Image/" + photoFileName + ".jpg"), "wxga.lanroren.cn"));
            } else if (requestCode == 3) {//处理裁剪后返回
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Inline crop result: the bitmap arrives in the "data" extra because cropImage
                    // set "return-data" on this branch.
                    Bitmap bitmap = extras.getParcelable("data");
                    //按比例缩放图片
                    bitmap = SFBitMapUtil.zoomBitmap(bitmap, 160f / bitmap.getWidth(), 200f / bitmap.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The same JPEG bytes at quality 100 are uploaded and shown, so the avatar
                    // changes before the server answers.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    uploadPhoto(baos.toByteArray());
                    Glide.with(getApplicationContext()).load(baos.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage);
                }
            } else if (requestCode == 4) {//保存结果
                // File-output crop: the crop activity was told to write to this path through
                // EXTRA_OUTPUT, so a missing file means nothing was saved.
                if(!SFFileUtil.isFileExist(Constant.RootDir + "Image/" + photoFileName + ".jpg")){
                    toast("图片不存在");
                }else {
                    Bitmap bitmap = null;
                    // try-with-resources closes the stream. A failed decode leaves bitmap null,
                    // which gets the same message as a missing file.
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
                    // Unlike code 3 there is no scaling here, because the crop activity was
                    // already given outputX 160 and outputY 200.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    uploadPhoto(baos.toByteArray());
                    Glide.with(getApplicationContext()).load(baos.toByteArray()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage);
                }
            }
        }
    }

    /**
     * Asks a system crop activity for a 4:5 crop with output size 160 by 200. From Android N, or
     * from M on the device brand named in the condition, the result is written to the
     * photoFileName JPEG and returns as request 4. Otherwise it returns inline as request 3.
     * photoFileName must be set before the file branch is taken.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, imageMimeType);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 200);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                || (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(android.os.Build.BRAND))) {
            // Lets the crop activity read the input Uri and write its output.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg")));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 4);
        } else {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Continues the two-step permission chain started from the avatar click. When code 4 is
     * granted, code 8 is requested, and the popup opens once that one also returns true. A grant
     * for code 8 on its own opens the popup directly. PermissionsUtil is given an empty message
     * string.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                if(PermissionsUtil.requestActivityPermission(this, 8)){
                    photoPopup = new SFPopupWindow(this, popupMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            popupMenuView.findViewById(R.id.pop_layout).getTop());
                    photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                }
            }
        }else if(requestCode == 8){
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                photoPopup = new SFPopupWindow(this, popupMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        popupMenuView.findViewById(R.id.pop_layout).getTop());
                photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Sends three requests in one batch: profile (3021), code lists (3903 with sCFG=CodeDefine)
     * and base info (3904). Reply index 0 is therefore the profile, 1 the code lists and 2 the
     * department keys. A progress dialog covers the call and is removed on both outcomes.
     */
    private void loadUserInfo() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));

        String str = "method=3021&guid=" + getGUID() + "\r\n" + "method=3903&sCFG=CodeDefine&guid=" + getGUID() + "\r\n"
                + "method=3904&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, str, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONArray arrayList = (JSONArray) obj;
                DialogUtil.removeDialog(PersonalInfoActivity.this);
                JSONObject json = arrayList.optJSONObject(0);
                // Fields missing from the reply fall back to the defaults given to optString, so
                // every view gets some text even when the reply omits a field.
                if (json.optBoolean("Result")) {
                    nameView.setText(json.optString("name", ""));
                    nicknameView.setText(json.optString("nickname", ""));
                    headNicknameView.setText(json.optString("nickname", ""));
                    area1View.setText(json.optString("area1", ""));
                    area2View.setText(json.optString("area2", ""));
                    headAreaView.setText(json.optString("area1", "") + " " + json.optString("area2", ""));
                    sexView.setText(json.optString("sex", "男"));
                    birthdayView.setText(json.optString("birthdate", "1985-05-05"));
                    heightEdit.setText(json.optString("height", "170"));
                    // Moves the cursor to the end, so typing appends to the loaded number.
                    heightEdit.setSelection(heightEdit.getText().toString().length());
                    weightEdit.setText(json.optString("weight", "65"));
                    weightEdit.setSelection(weightEdit.getText().toString().length());
                    photoUrl = json.optString("photo", "");
                    // Stored only when non-empty, so a reply without a photo keeps the id already
                    // in the store.
                    if (!TextUtils.isEmpty(photoUrl)) {
                        shareUtil.setStringValue("photo", photoUrl);
                    }

                    if (!TextUtils.isEmpty(nicknameView.getText())) {
                        shareUtil.setStringValue("nickName", nicknameView.getText().toString());
                    }
                }

                // Runs whether or not the profile part succeeded. parseCodeList must come first
                // because applyBaseInfo reads the arrays it fills.
                parseCodeList(arrayList.optJSONObject(1));
                applyBaseInfo(arrayList.optJSONObject(2));
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DialogUtil.removeDialog(PersonalInfoActivity.this);
                toast(message);
            }
        });
    }

    /**
     * Sends the same two requests as the tail of loadUserInfo, so the reply indices shift to 0 for
     * code lists and 1 for base info. No progress dialog is shown here.
     */
    private void loadCodeLists() {
        String str = "method=3903&sCFG=CodeDefine&guid=" + getGUID() + "\r\n" + "method=3904&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, str, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONArray arrayList = (JSONArray) obj;
                parseCodeList(arrayList.optJSONObject(0));
                applyBaseInfo(arrayList.optJSONObject(1));
            }

            @Override
            public void onFailure(int statusCode, String message) {
                toast(message);
            }
        });
    }

    /**
     * Copies the stored keys into the view tags and looks up their display names. departmentKeys
     * and jobKeys must already be filled by parseCodeList. Each loop keeps the last match, and a
     * key with no match leaves the text unchanged while the tag still holds the key.
     */
    private void applyBaseInfo(JSONObject json) {
        if (json.optBoolean("Result")) {
            // optString turns a missing entry into an empty string, so after this the tags hold
            // strings, never null.
            departmentView.setTag(json.optJSONObject("Value").optString("QYFL"));
            subDepartmentView.setTag(json.optJSONObject("Value").optString("BMFL"));
            jobView.setTag(json.optJSONObject("Value").optString("KHGZ"));

            for (int i = 0; i < departmentKeys.length; i++) {
                if (departmentKeys[i].equals(departmentView.getTag())) {
                    departmentView.setText(departmentNames[i]);
                }
            }

            // Sub-department names depend on the department, so their list is rebuilt from the
            // department tag just set before the sub-department key is matched.
            loadSubDepartmentCodes("部门代码_" + departmentView.getTag());

            for (int i = 0; i < subDepartmentKeys.length; i++) {
                if (subDepartmentKeys[i].equals(subDepartmentView.getTag())) {
                    subDepartmentView.setText(subDepartmentNames[i]);
                }
            }

            for (int i = 0; i < jobKeys.length; i++) {
                if (jobKeys[i].equals(jobView.getTag())) {
                    jobView.setText(jobNames[i]);
                }
            }
        }
    }

    //解析部门代码与工种代码列表
    private void parseCodeList(JSONObject json) {
        // The arrays are replaced only when Result is true; otherwise the previous arrays stay.
        if (json.optBoolean("Result")) {
            codeList = json.optJSONObject("CodeList");

            // Both arrays take the length of the "部门代码" array and are filled in one pass, keeping
            // Key and Value at the same index.
            departmentNames = new String[codeList.optJSONArray("部门代码").length()];
            departmentKeys = new String[codeList.optJSONArray("部门代码").length()];
            for (int i = 0; i < departmentNames.length; i++) {
                departmentKeys[i] = codeList.optJSONArray("部门代码").optJSONObject(i).optString("Key");
                departmentNames[i] = codeList.optJSONArray("部门代码").optJSONObject(i).optString("Value");
            }

            // The "工种代码" list uses the same layout, parsed into jobKeys and jobNames.
            jobNames = new String[codeList.optJSONArray("工种代码").length()];
            jobKeys = new String[codeList.optJSONArray("工种代码").length()];
            for (int i = 0; i < jobNames.length; i++) {
                jobKeys[i] = codeList.optJSONArray("工种代码").optJSONObject(i).optString("Key");
                jobNames[i] = codeList.optJSONArray("工种代码").optJSONObject(i).optString("Value");
            }
        }
    }

    /**
     * The list name is "部门代码_" followed by a department key. codeList must already be loaded; a
     * missing array under that name gives empty lists.
     */
    private void loadSubDepartmentCodes(String code) {
        // Both sub-department arrays are replaced on every call, so they always match the
        // department passed in; for example, tag 12 looks up "部门代码_12".
        JSONArray list = codeList.optJSONArray(code);
        if (list == null) {
            list = new JSONArray();
        }
        subDepartmentNames = new String[list.length()];
        subDepartmentKeys = new String[list.length()];
        for (int i = 0; i < subDepartmentNames.length; i++) {
            subDepartmentKeys[i] = list.optJSONObject(i).optString("Key");
            subDepartmentNames[i] = list.optJSONObject(i).optString("Value");
        }
    }

    /**
     * Validates in order: empty height or weight, then a zero value, then any of the three coded
     * fields without display text. Only the first failure is reported, and the batch is built only
     * after all three checks pass. The empty check comes first so that Double.parseDouble never
     * sees empty text.
     */
    private void saveUserInfo() {
        if (TextUtils.isEmpty(heightEdit.getText().toString()) || TextUtils.isEmpty(weightEdit.getText().toString())) {
            toast(R.string.HW_Require);
        } else if (Double.parseDouble(heightEdit.getText().toString()) == 0
                || Double.parseDouble(weightEdit.getText().toString()) == 0) {
            toast(R.string.HW_Normal);
        } else if (TextUtils.isEmpty(departmentView.getText()) || TextUtils.isEmpty(subDepartmentView.getText()) || TextUtils.isEmpty(jobView.getText())) {
            toast("请设置分局,部门,警种信息");
        } else {
            // Sends three requests in one batch. The first is profile 3022, where only name and
            // nickname are Uri-encoded and the other fields go as shown text. The second is
            // measurement record 2011 with height, weight and BMI. The third is 3905 with the
            // three code keys, taken from the view tags rather than the names.
            String url = "method=3022&guid=" + getGUID() + "&name=" + Uri.encode(nameView.getText().toString())
                    + "&height=" + Double.parseDouble(heightEdit.getText().toString())
                    + "&weight=" + Double.parseDouble(weightEdit.getText().toString())
                    + "&nickname=" + Uri.encode(nicknameView.getText().toString()) + "&sex=" + sexView.getText()
                    + "&birthdate=" + birthdayView.getText() + "&area1=" + area1View.getText()
                    + "&area2=" + area2View.getText()
                    + "\r\n"
                    + "method=2011&iSJLX=7&iSBLX=0&iXM=1&guid=" + getGUID()
                    + "&HEI=" + Double.parseDouble(heightEdit.getText().toString())
                    + "&WEI=" + Double.parseDouble(weightEdit.getText().toString())
                    + "&BMI=" + Double.parseDouble(weightEdit.getText().toString()) / Double.parseDouble(heightEdit.getText().toString()) / Double.parseDouble(heightEdit.getText().toString()) * 10000
                    + "\r\n"
                    + "method=3905&guid=" + getGUID() + "&iQYFL=" + departmentView.getTag() + "&iBMFL=" + subDepartmentView.getTag() + "&iKHGZ=" + jobView.getTag();

            SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
                @Override
                public void onSuccess(Object obj) {
                    // Forwards the untyped callback to the typed overload below, which is not an
                    // override.
                    onSuccess((JSONArray) obj);
                }

                public void onSuccess(JSONArray json) {
                    // The save counts only when all three replies report Result true. Otherwise
                    // each failing reply's Message is toasted separately, so up to three toasts
                    // can appear.
                    if (json.optJSONObject(0).optBoolean("Result") && json.optJSONObject(1).optBoolean("Result")
                            && json.optJSONObject(2).optBoolean("Result")) {
                        shareUtil.setStringValue("name", nameView.getText().toString());
                        shareUtil.setStringValue("nickName", nicknameView.getText().toString());
                        // The store keeps sex as 1 for "男" and 2 for any other text.
                        if (sexView.getText().equals("男")) {
                            shareUtil.setIntValue("khxb", 1);
                        } else {
                            shareUtil.setIntValue("khxb", 2);
                        }
                        shareUtil.setStringValue("birthDay", birthdayView.getText().toString());
                        shareUtil.setFloatValue("height", Float.parseFloat(heightEdit.getText().toString()));
                        shareUtil.setFloatValue("weight", Float.parseFloat(weightEdit.getText().toString()));
                        toast(R.string.Save_Success);
                        // When the page was opened with "from", success moves on to MainActivity
                        // instead of returning to the caller.
                        if (fromOtherPage) {
                            gotoActivity(MainActivity.class);
                        } else {
                            finish();
                        }
                    } else {
                        if (!json.optJSONObject(0).optBoolean("Result")) {
                            toast(json.optJSONObject(0).optString("Message"));
                        }
                        if (!json.optJSONObject(1).optBoolean("Result")) {
                            toast(json.optJSONObject(1).optString("Message"));
                        }
                        if (!json.optJSONObject(2).optBoolean("Result")) {
                            toast(json.optJSONObject(2).optString("Message"));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    toast(message);
                }
            });
        }
    }

    /**
     * Opens a one-line editor prefilled with the target view's text and limited to 16 characters.
     * OK copies the edited text into that view and Cancel discards it. Nothing reaches the server
     * until saveUserInfo.
     */
    private void showInputDialog(String title, final TextView textView) {
        dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);

        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
        dialogTitle.setText(title);

        final EditText edtString = (EditText) dialogView.findViewById(R.id.edtString);
        edtString.setText(textView.getText());
        edtString.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        okButton = (Button) dialogView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setText(edtString.getText());
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(dialogView.getContext());
            }
        });
        DialogUtil.showDialog(dialogView);

        // Opens the keyboard explicitly, since onCreate set the window to keep it hidden by
        // default.
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    /**
     * Sends the JPEG bytes with the guid and a jpg extension. The "Value" in the reply becomes the
     * new "photo" id, which initViews uses for the avatar URL. A reply without "Value" throws
     * JSONException, which is printed, and the success toast is skipped.
     */
    private void uploadPhoto(byte[] data) {
        String str = "guid=" + getGUID() + "&ext=jpg";
        SFAccessQueue.getInstance().setOnSavePhoto(this, str, true, true, data, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                onPhotoSaved((JSONObject) obj);
            }

            private void onPhotoSaved(JSONObject json) {
                try {
                    shareUtil.setStringValue("photo", json.getString("Value"));
                    toast("头像修改成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                toast("头像上传失败:" + message);
            }
        });
    }

    /*点击监听*/
    private View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.imgPhoto) {
                // From Android M, permission codes 4 and 8 are requested in turn. The popup opens
                // at once only when both calls return true; otherwise onRequestPermissionsResult
                // opens it after the grants.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(PermissionsUtil.requestActivityPermission(PersonalInfoActivity.this, 4)){
                        if(PermissionsUtil.requestActivityPermission(PersonalInfoActivity.this, 8)){
                            // Each click builds a new SFPopupWindow around the shared menu view;
                            // the last argument is the top of its pop_layout child.
                            photoPopup = new SFPopupWindow(PersonalInfoActivity.this, popupMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    popupMenuView.findViewById(R.id.pop_layout).getTop());
                            photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                        }
                    }
                } else {
                    photoPopup = new SFPopupWindow(PersonalInfoActivity.this, popupMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            popupMenuView.findViewById(R.id.pop_layout).getTop());
                    photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                }
            } else if (view.getId() == R.id.relQY) {
                // The asset is read again on every click, before showAreaPicker needs the arrays.
                loadAreaData();
                showAreaPicker();
            } else if (view.getId() == R.id.relKHXM) {
                showInputDialog("修改姓名", nameView);
            } else if (view.getId() == R.id.relKHNC) {
                showInputDialog("修改昵称", nicknameView);
            } else if (view.getId() == R.id.relKHXB) {
                // showSexPicker only builds the view, so the caller shows it here; showArrayPicker
                // and showAreaPicker show their own views.
                showSexPicker();
                DialogUtil.showFragment(wheelContentView);
            } else if (view.getId() == R.id.relCSSJ) {
                // showDatePicker likewise leaves showing the wheel to the caller.
                showDatePicker();
                DialogUtil.showFragment(wheelContentView);
            } else if (view.getId() == R.id.btnSave) {
                saveUserInfo();
            } else if (view.getId() == R.id.relFJ) {
                showArrayPicker(departmentNames, departmentView);
            } else if (view.getId() == R.id.relBM) {
                // Sub-departments depend on the chosen department, so a department must be set
                // first, and the list is rebuilt from its tag before each show.
                if (TextUtils.isEmpty(departmentView.getText())) {
                    toast("请先设置分局");
                } else {
                    loadSubDepartmentCodes("部门代码_" + departmentView.getTag());
                    showArrayPicker(subDepartmentNames, subDepartmentView);
                }
            } else if (view.getId() == R.id.relJZ) {
                showArrayPicker(jobNames, jobView);
            }
        }
    };

    /*拍照选择监听*/
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_cancel) {
                photoPopup.dismiss();
            } else if (view.getId() == R.id.btn_take_photo) {
                // prepareCacheDir shows its own alert when storage is missing. The state is
                // checked again here so that nothing is started in that case.
                prepareCacheDir();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return;
                }
                // A new timestamp name for this shot; request 2 later rebuilds the same path from
                // it.
                photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output Uri comes from the FileProvider helper so that the camera app can
                // write into the file.
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(PersonalInfoActivity.this,
                        new File(Constant.RootDir + "Image/", photoFileName + ".jpg"), "wxga.lanroren.cn"));
                //根据结果回调请求码判断
                startActivityForResult(intentCamera, 2);
                photoPopup.dismiss();
            } else if (view.getId() == R.id.btn_pick_photo) {
                prepareCacheDir();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(imageMimeType);
                // Both codes lead to cropImage. Code 1 first resolves the picked Uri to a file
                // path and sets a fresh photoFileName, while code 0 crops the returned Uri as it
                // is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
                photoPopup.dismiss();
            }
        }
    };

    /**
     * Starts the wheels at the shown birth date, or at today when the text is empty. The text must
     * be year-month-day with '-' separators and numeric parts. The Calendar month gets +1 because
     * Calendar months count from zero, so both branches give a 1-based month.
     */
    private void showDatePicker() {
        int y, m, d;
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(birthdayView.getText())) {
            y = calendar.get(Calendar.YEAR);
            m = calendar.get(Calendar.MONTH) + 1;
            d = calendar.get(Calendar.DATE);
        } else {
            String[] date = birthdayView.getText().toString().split("-");
            y = Integer.parseInt(date[0]);
            m = Integer.parseInt(date[1]);
            d = Integer.parseInt(date[2]);
        }

        wheelContentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        WheelView wheelYear = (WheelView) wheelContentView.findViewById(R.id.wheelDateYear);
        WheelView wheelMonth = (WheelView) wheelContentView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDay = (WheelView) wheelContentView.findViewById(R.id.wheelDateDay);
        wheelDay.setValueTextColor(0xFF333333);
        wheelMonth.setValueTextColor(0xFF333333);
        wheelYear.setValueTextColor(0xFF333333);
        Button btnOK = (Button) wheelContentView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) wheelContentView.findViewById(R.id.btnCancel);

        // WheelUtil gets birthdayView as the target, 1900 as the first year, and the number of
        // years from 1900 to the current year.
        WheelUtil.initWheelDatePicker(this, birthdayView, 18, R.drawable.wheel_select_line, wheelYear, wheelMonth, wheelDay,
                btnOK, btnCancel, y, m, d, 1900, calendar.get(Calendar.YEAR) - 1900, false);
    }

    /**
     * Preselects index 1 for any non-empty text other than "男" and index 0 otherwise. The adapter
     * gets the two labels with a count of 2.
     */
    private void showSexPicker() {
        String[] sex = {"男", "女"};
        int index = !TextUtils.isEmpty(sexView.getText()) && !sexView.getText().equals("男") ? 1 : 0;
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<>(sex, 2);
        showWheelPicker(sexView, adapter, index, 20);
    }

    /**
     * Preselects the last entry equal to the view's text, or index 0 when the text is empty or not
     * among values.
     */
    private void showArrayPicker(String[] values, TextView textView) {
        int index = 0;
        if (!TextUtils.isEmpty(textView.getText())) {
            for (int i = 0; i < values.length; i++) {
                if (textView.getText().toString().equals(values[i])) {
                    index = i;
                }
            }
        }
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(values, values.length);
        showWheelPicker(textView, adapter, index, 18);

        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * Builds a single wheel bound to textView and wires OK; the caller shows the view. On OK the
     * selected label becomes the view text. For the department, job and sub-department views, the
     * key at the same index becomes the tag, which relies on the key arrays being parallel to the
     * names given to the adapter.
     */
    private void showWheelPicker(final TextView textView, ArrayWheelAdapter adapter, int current, int textSize) {
        wheelContentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheel = (WheelView) wheelContentView.findViewById(R.id.wheelString);
        wheel.setValueTextColor(0xFF333333);
        okButton = (Button) wheelContentView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(view);
                String text = wheel.getAdapter().getItem(wheel.getCurrentItem());
                textView.setText(text);
                if(textView.getId() == R.id.txtFJ){
                    // A new department makes the chosen sub-department stale, so its text is
                    // cleared and saveUserInfo requires a new pick. The old tag stays until then.
                    subDepartmentView.setText("");
                }
                if (textView.getId() == R.id.txtFJ) {
                    textView.setTag(departmentKeys[wheel.getCurrentItem()]);
                }
                if (textView.getId() == R.id.txtJZ) {
                    textView.setTag(jobKeys[wheel.getCurrentItem()]);
                }
                if(textView.getId() == R.id.txtBM){
                    textView.setTag(subDepartmentKeys[wheel.getCurrentItem()]);
                }
            }
        });
        cancelButton = (Button) wheelContentView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, textSize, R.drawable.wheel_select_line, current, wheel, cancelButton);
    }

    /**
     * Preselects the province equal to area1View and, within that province, the city equal to
     * area2View. The last match wins, and no match leaves index 0. areaProvinces and areaCities
     * must already be loaded by loadAreaData.
     */
    private void showAreaPicker() {
        int index1 = 0, index2 = 0;
        for (int i = 0; i < areaProvinces.length; i++) {
            if (area1View.getText().toString().equals(areaProvinces[i])) {
                for (int j = 0; j < areaCities[i].length; j++) {
                    if (area2View.getText().toString().equals(areaCities[i][j])) {
                        index2 = j;
                    }
                }
                index1 = i;
            }
        }

        wheelContentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_area, null);
        final WheelView wheelProvince = (WheelView) wheelContentView.findViewById(R.id.wheelQY1);
        wheelProvince.setValueTextColor(0xFF333333);
        final WheelView wheelCity = (WheelView) wheelContentView.findViewById(R.id.wheelQY2);
        wheelCity.setValueTextColor(0xFF333333);
        okButton = (Button) wheelContentView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both wheel selections are copied on OK; saveUserInfo sends area1 and area2 as
                // plain text.
                DialogUtil.removeDialog(view);
                String text1 = wheelProvince.getAdapter().getItem(wheelProvince.getCurrentItem());
                area1View.setText(text1);

                String text2 = wheelCity.getAdapter().getItem(wheelCity.getCurrentItem());
                area2View.setText(text2);
            }
        });
        cancelButton = (Button) wheelContentView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArea(getBaseContext(), areaProvinces, areaCities, 18, R.drawable.wheel_select_line, index1, index2, wheelProvince, wheelCity, cancelButton);

        DialogUtil.showFragment(wheelContentView);
    }

    /**
     * Reads the "AreaSelect.txt" asset as UTF-8, joins its lines without separators and parses the
     * result as a JSON array of objects, each with a "Name" string and a "Subs" array of city
     * names. On an I/O or JSON error the trace is printed and the arrays keep whatever was set
     * before the failure.
     */
    private void loadAreaData() {
        try (InputStream is = getAssets().open("AreaSelect.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONArray array = new JSONArray(sb.toString());

            areaProvinces = new String[array.length()];
            areaCities = new String[areaProvinces.length][];
            for (int i = 0; i < array.length(); i++) {
                areaProvinces[i] = ((JSONObject) array.get(i)).getString("Name");
                if ("".equals(areaProvinces[i])) {

                }
                JSONArray aJsonArray = ((JSONObject) array.get(i)).getJSONArray("Subs");
                // City rows can differ in length, so each row is sized from its own Subs array.
                areaCities[i] = new String[aJsonArray.length()];
                for (int j = 0; j < aJsonArray.length(); j++) {
                    areaCities[i][j] = aJsonArray.get(j).toString();
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an alert and returns when external storage is not mounted. Otherwise it creates
     * Constant.Cache, together with any missing parent directories, when the directory does not
     * exist.
     */
    private void prepareCacheDir() {
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "SD卡不可用！", true, true, false,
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

        File file = new File(Constant.Cache);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
