/*
 * Lets the user review one locally stored picture, rotate it, give it a name and a date, then
 * upload it. onCreate loads the picture named by the "picName" extra from the Constant.HealthPIC
 * folder, and the rotation buttons replace the in-memory bitmap and set a flag. Uploading first
 * writes any rotated bitmap back over the original file and rebuilds its thumbnail, then sends the
 * image bytes. After that it moves the local .image and .thumb2 files into Constant.Cache under
 * the name the server returns, sends a second request with the name and date, and closes the
 * screen once that request succeeds. Back and cancel empty the whole Constant.HealthPIC folder
 * before finishing.
 */
package wxga.lanroren.cn.me.healthdata.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.StatusBarUtil;

public class UploadIMGActivity extends BaseActivity {
    ImageView imgView, backButton;
    TextView titleView, dateView;
    EditText picNameEdit;
    /**
     * Base file name without extension; both the ".image" and ".thumb2" paths under HealthPIC are
     * built from it, and onCreate trims it so those paths match.
     */
    String picName;
    /**
     * Set by any rotation and never reset, so even four quarter turns that return to the start
     * still make upload rewrite the file.
     */
    boolean rotated;
    /**
     * Current picture, possibly rotated; RotateImage swaps in each new bitmap, and upload saves
     * this one when rotated is set.
     */
    Bitmap bitmap = null;
    /**
     * Created in onCreate on the main thread, so Runnables posted from the second request's
     * callbacks run on the UI thread, where toast and finish are called.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadimg);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Upload_Pic);
        // The "picName" extra must be present, because getStringExtra returns null when it is
        // absent and trim would then throw.
        picName = getIntent().getStringExtra("picName").trim();
        imgView = (ImageView) findViewById(R.id.imgView);
        // Loads HealthPIC + picName + ".image", the same path the upload later reads.
        bitmap = SFBitMapUtil.GetLocalPic(Constant.HealthPIC, picName
                + ".image");
        imgView.setImageBitmap(bitmap);
        picNameEdit = (EditText) findViewById(R.id.etPicName);
        dateView = (TextView) findViewById(R.id.txtChgDate);
        dateView.setOnClickListener(clickListener);
        // Defaults the date to today in yyyy-MM-dd form, the form that showDatePicker splits on
        // "-" and that the second request sends as dtDJSJ.
        dateView.setText(SFDateUtil.getStringByFormat(Calendar.getInstance()
                .getTime(), "yyyy-MM-dd"));
        // One local variable is reused for all four buttons, since each only needs the shared
        // listener attached.
        RadioButton rbButton;
        rbButton = (RadioButton) findViewById(R.id.rb_left);
        rbButton.setOnClickListener(clickListener);
        rbButton = (RadioButton) findViewById(R.id.rb_Right);
        rbButton.setOnClickListener(clickListener);
        rbButton = (RadioButton) findViewById(R.id.rb_Upload);
        rbButton.setOnClickListener(clickListener);
        rbButton = (RadioButton) findViewById(R.id.rb_Cancel);
        rbButton.setOnClickListener(clickListener);
        handler = new Handler();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back deletes every file in HealthPIC, not just this picture, before closing.
            if (v.getId() == R.id.imgBack) {
                SFFileUtil.DelFileInDIR(Constant.HealthPIC);
                finish();
            } else if (v.getId() == R.id.txtChgDate) {
                // showDatePicker must run first because it inflates and wires the new
                // dateDialogView that showFragment then displays.
                showDatePicker();
                DialogUtil.showFragment(dateDialogView);
            }
            // This chain is separate from the one above, but view ids differ, so at most one
            // branch across both chains runs per click.
            if (v.getId() == R.id.rb_left) {
                RotateImage(-90);
            } else if (v.getId() == R.id.rb_Right) {
                RotateImage(90);
            } else if (v.getId() == R.id.rb_Upload) {
                // Both the name field and the date text must be non-empty; otherwise only a toast
                // is shown and nothing is written or sent.
                if (!TextUtils.isEmpty(picNameEdit.getText())
                        && !TextUtils.isEmpty(dateView.getText())) {
                    DialogUtil.showProgressDialog(UploadIMGActivity.this,
                            R.anim.progress_circular, getResources().getString(
                                    R.string.Pic_Uploading));
                    // Without a rotation the file on disk already matches the shown picture, so it
                    // is uploaded as is.
                    if (rotated) {
                        // The rotated picture is saved under a timestamp name first and then moved
                        // onto picName.image, so the original file is replaced; the thumbnail is
                        // then rebuilt from it.
                        String fileName = SFDateUtil.getStringByFormat(
                                Calendar.getInstance().getTime(),
                                "yyyyMMddHHmmss");
                        SFBitMapUtil.savePic(bitmap, Constant.HealthPIC,
                                fileName + ".image");
                        SFBitMapUtil.MovePIC(Constant.HealthPIC + fileName
                                        + ".image", Constant.HealthPIC + picName
                                        + ".image",
                                false);
                        SFBitMapUtil.SaveThumbnail(Constant.HealthPIC,
                                Constant.HealthPIC, picName);
                    }
                    // Runs in both cases and always reads the file at the picName path, not the
                    // in-memory bitmap.
                    uploadPic(Constant.HealthPIC + picName
                            + ".image");
                } else {
                    toast(R.string.PicName_Require);
                }
            } else if (v.getId() == R.id.rb_Cancel) {
                // Same as back: the whole HealthPIC folder is emptied.
                SFFileUtil.DelFileInDIR(Constant.HealthPIC);
                finish();
            }
        }
    };

    /**
     * Rebuilt on every showDatePicker call, so each opening of the picker gets a fresh view.
     */
    private View dateDialogView;

    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int curYear;
        int curMonth;
        int curDay;
        // With empty text the wheels start at today; Calendar months are 0-based, hence the +1 to
        // match the 1-based month stored in the text.
        if (TextUtils.isEmpty(dateView.getText())) {
            curYear = c.get(Calendar.YEAR);
            curMonth = c.get(Calendar.MONTH) + 1;// by default,jan=0; Dec=11
            curDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Expects exactly three numbers separated by "-", in year, month, day order; other
            // text makes parseInt or the array access throw.
            String[] str = dateView.getText().toString().split("-");
            curYear = Integer.parseInt(str[0]);
            curMonth = Integer.parseInt(str[1]);
            curDay = Integer.parseInt(str[2]);
        }
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        dateDialogView = inflater.inflate(R.layout.wheel_date, null);
        WheelView yearView = (WheelView) dateDialogView
                .findViewById(R.id.wheelDateYear);
        WheelView monthView = (WheelView) dateDialogView
                .findViewById(R.id.wheelDateMonth);
        WheelView dayView = (WheelView) dateDialogView
                .findViewById(R.id.wheelDateDay);
        dayView.setValueTextColor(0xff03a86d);
        monthView.setValueTextColor(0xff03a86d);
        yearView.setValueTextColor(0xff03a86d);
        Button ensureButton = (Button) dateDialogView.findViewById(R.id.btnOK);
        Button cancelButton = (Button) dateDialogView
                .findViewById(R.id.btnCancel);
        // The year range passed is 1900 plus the count of years from 1900 to the current year; the
        // picker writes its choice back into dateView.
        WheelUtil.initWheelDatePicker(this, dateView, 18,
                R.drawable.wheel_select_line, yearView, monthView, dayView,
                ensureButton, cancelButton, curYear, curMonth, curDay, 1900,
                c.get(Calendar.YEAR) - 1900, false);
    }

    /**
     * direction is in degrees, and a negative value turns left. Each call rotates the current
     * bitmap, so calls add up: two calls of 90 give 180 degrees, and a quarter turn swaps the
     * width and height of the result.
     */
    public void RotateImage(int direction) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(direction);
        // The filter flag true smooths the resampled pixels; the previous bitmap is simply
        // dropped.
        Bitmap rotatedb = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
                matrix, true);
        imgView.setImageBitmap(rotatedb);
        bitmap = rotatedb;
        rotated = true;
    }

    /**
     * filePath must name a readable file; its bytes are read whole into memory before sending.
     */
    private void uploadPic(String filePath) {
        byte[] b = new byte[1024];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            // read the image file into memory
            try {
                fis = new FileInputStream(filePath);
                int n;
                // read returns -1 only at end of file, so the loop copies every 1024-byte chunk,
                // with the last one partial.
                while ((n = fis.read(b)) >= 0) {
                    outStream.write(b, 0, n);
                }
                // The query asks the server for a 120-pixel jpg; on success the result is a
                // JSONObject whose "Value" is the server-side file name, used for the cache files
                // and as sMID.
                SFAccessQueue.getInstance().setOnSaveImage(this,
                        "guid=" + getGUID()
                                + "&width=120&height=120&maxside=120&minside=120&ext=jpg",
                        true, true, outStream.toByteArray(),
                        new ISFDataListener() {
                            @Override
                            public void onSuccess(Object result) {
                                handleResponse((JSONObject) result);
                            }

                            @Override
                            public void onFailure(int statusCode, String error) {
                                // A failed upload leaves both local files in HealthPIC and keeps
                                // the screen open, so the user can try again.
                                DialogUtil.removeDialog(UploadIMGActivity.this);
                                toast(error);
                            }

                            public void handleResponse(JSONObject response) {
                                try {
                                    // getString throws JSONException when "Value" is missing; in
                                    // that case no files move and no second request is sent.
                                    String fileName = response
                                            .getString("Value");
                                    // 移动图片到缓存
                                    File fromFile = new File(
                                            Constant.HealthPIC + picName
                                                    + ".thumb2");
                                    // The thumbnail and image keep their content but move into
                                    // Constant.Cache under the server's name, so after success
                                    // they are no longer in HealthPIC.
                                    File toFile = new File(Constant.Cache
                                            + fileName + ".thumb2");
                                    fromFile.renameTo(toFile);
                                    fromFile = new File(
                                            Constant.HealthPIC + picName
                                                    + ".image");
                                    toFile = new File(Constant.Cache + fileName
                                            + ".image");
                                    fromFile.renameTo(toFile);
                                    // The second request records the picture: the date text as
                                    // shown, the name Uri-encoded so spaces and symbols survive
                                    // the query string, and the server name as sMID.
                                    SFAccessQueue.getInstance().setOnJsonCall(
                                            UploadIMGActivity.this,
                                            "method=2062&guid=" + getGUID()
                                                    + "&dtDJSJ="
                                                    + dateView.getText()
                                                    + "&sDJMC="
                                                    + Uri.encode(picNameEdit.getEditableText().toString())
                                                    + "&sMID=" + fileName, "",
                                            true, true, new ISFDataListener() {
                                                @Override
                                                public void onSuccess(
                                                        Object result) {
                                                    handleResponse((JSONObject) result);
                                                }

                                                @Override
                                                public void onFailure(
                                                        int statusCode,
                                                        String error) {
                                                    // Posted through handler so the toast runs on the UI
                                                    // thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            toast(getResources()
                                                                    .getString(
                                                                            R.string.UploadImg_Error)
                                                                    + ":"
                                                                    + error);
                                                        }
                                                    });
                                                }

                                                public void handleResponse(
                                                        JSONObject response) {
                                                    // finish is posted as well; the screen closes only
                                                    // after the second request succeeds.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    });
                                                }
                                            });
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs as soon as the second request is queued, so the
                                    // progress dialog is gone while that request is still pending.
                                    DialogUtil.removeDialog(UploadIMGActivity.this);
                                }
                            }
                        });

            } catch (Exception e) {
                // Catches failures to open or read the file and anything thrown while queuing, and
                // removes the dialog opened on click.
                e.printStackTrace();
                DialogUtil.removeDialog(UploadIMGActivity.this);
                toast(R.string.UploadImg_Error);
            } finally {
                // fis stays null when opening failed, hence the check.
                if (fis != null) {
                    fis.close();
                }
                outStream.close();
            }
        } catch (IOException e) {
            // Only close can throw here; the error is logged and the upload flow is unaffected.
            e.printStackTrace();
        }
    }

}
