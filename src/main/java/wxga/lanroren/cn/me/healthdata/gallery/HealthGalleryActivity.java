/*
 * Shows a paged list of health photos from the server (request 2061), adds the next page on
 * pull-up, opens a tapped photo in ViewIMGAty and deletes a row through request 2063 after the
 * user confirms. The camera button checks runtime permissions, then takes a photo into
 * Constant.HealthPIC. On success, onActivityResult renames it, makes a thumbnail and opens
 * UploadIMGActivity. photoList is shared with the adapter and changed only by loadPhotos, the
 * delete callback and onResume. onResume starts again from row 0 unless suppressReload was set by
 * opening the viewer. The static photoName carries the capture file name from takePhoto to
 * onActivityResult.
 */
package wxga.lanroren.cn.me.healthdata.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.HealthGalleryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * 图库界面(健康数据)
 */
public class HealthGalleryActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    ImageView backButton;
    TextView titleView;
    ImageView cameraButton;
    /**
     * Sent as maximumRows, so each loadPhotos call asks for at most 10 rows.
     */
    final int pageSize = 10;
    ListView listView = null;
    TextView emptyView = null;
    PullToRefreshView refreshView;

    HealthGalleryAdapter adapter = null;

    /**
     * Backing list of the adapter; each map holds MID, DJMC, SCSJ and DJSJ as strings.
     */
    List<HashMap<String, String>> photoList = new ArrayList<>();
    /**
     * Filled from the response's RowCount on each page load.
     */
    int totalCount = 0;
    int pageCounter = 0;
    Handler handler = new Handler();

    /**
     * Set when a photo is opened in the viewer, so that coming back does not reload the list. It
     * stays true until a successful camera result sets it to false in onActivityResult.
     */
    Boolean suppressReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthgallery);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(toolbarClickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Gallery);
        cameraButton = (ImageView) findViewById(R.id.imgOpe);
        cameraButton.setImageResource(R.drawable.icon_photo);
        cameraButton.setOnClickListener(toolbarClickListener);
        emptyView = (TextView) findViewById(R.id.txtLstempty);

        refreshView = (PullToRefreshView) findViewById(R.id.pullPiclst);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        listView = (ListView) findViewById(R.id.lvPiclst);

        // The adapter gets deleteOnClick; the clicked view's tag must be the Integer row index,
        // because the delete flow casts it and uses it as a photoList position.
        adapter = new HealthGalleryAdapter(this, photoList, deleteOnClick);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with a blank MID cannot be shown, so only a toast appears; otherwise one
                // media URL built from the trimmed MID is passed with index 0.
                if (!TextUtils.isEmpty(photoList.get(position).get("MID").trim())) {
                    suppressReload = true;
                    // imageUrls is reused across taps, so it is cleared to keep exactly one URL in
                    // the array sent to the viewer.
                    imageUrls.clear();
                    Intent intent = new Intent(HealthGalleryActivity.this, ViewIMGAty.class);
                    imageUrls.add(Constant.Media_URL + "?id=" + photoList.get(position).get("MID").trim());
                    ShareUtil share = new ShareUtil(HealthGalleryActivity.this, "WXGAhealth");
                    // The viewer gets the guid stored in the "WXGAhealth" preferences of
                    // ShareUtil.
                    intent.putExtra("Guid", share.getStringValue("guid", ""));
                    intent.putExtra("UrlPath", imageUrls.toArray(new String[]{}));
                    intent.putExtra("ImageIndex", 0);
                    startActivity(intent);
                } else {
                    toast(R.string.Empty_Pic);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Clearing first and then notifying makes loadPhotos start from the beginning, because it
        // takes startRowIndex from adapter.getCount().
        if (!suppressReload) {
            photoList.clear();
            adapter.notifyDataSetChanged();
            loadPhotos();
        }
        super.onResume();
    }

    /**
     * Static, so the name chosen in takePhoto is still readable in onActivityResult after the
     * camera returns, as long as the process is alive.
     */
    static String photoName;

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                // On Android 6.0 and later, permission 4 is checked and then permission 8. If
                // either call returns false, the flow continues in onRequestPermissionsResult,
                // which calls takePhoto once both are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(HealthGalleryActivity.this, 4))
                        if (PermissionsUtil.requestActivityPermission(HealthGalleryActivity.this, 8)) {
                            takePhoto();
                        }
                } else {
                    takePhoto();
                }
            }
        }
    };

    private void takePhoto() {
        // Without mounted external storage no capture is started and only the SD_Unable toast is
        // shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            toast(R.string.SD_Unable);
        } else {
            File capDir = new File(Constant.HealthPIC);
            if (!capDir.exists()) {
                capDir.mkdirs();
            }
            // The capture file is named with the current time in the yyyyMMddHHmmss pattern plus
            // ".image", so two captures within the same second share a name.
            photoName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
            File imageFile = new File(capDir, photoName + ".image");
            // The file is exposed to the camera app through FileProviderAPI24 with the
            // "wxga.lanroren.cn" authority.
            Uri u = FileProviderAPI24.getUriForFile(HealthGalleryActivity.this, imageFile, "wxga.lanroren.cn");

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            // Request code 1 is the one onActivityResult checks before handling a capture.
            startActivityForResult(intent, 1);
        }
    }


    public View.OnClickListener deleteOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            //需要对话框
            String content = "您确定要删除？";
            // Confirm dialog: the negative button only closes it, and the positive button closes
            // it, shows a progress dialog and sends the delete request.
            DialogUtil.showAlertDialog(HealthGalleryActivity.this, R.mipmap.ic_launcher, "提醒", content, false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    DialogUtil.removeDialog(HealthGalleryActivity.this);
                    DialogUtil.showProgressDialog(HealthGalleryActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
                    // The row to delete is chosen by the tag of the clicked view, and its SCSJ
                    // value is sent as dtSCSJ.
                    String strURL = "method=2063&guid=" + getGUID() + "&dtSCSJ=" + photoList.get((Integer) view.getTag()).get("SCSJ");
                    SFAccessQueue.getInstance().setOnJsonCall(HealthGalleryActivity.this, strURL, "", true, true, new ISFDataListener() {
                        @Override
                        public void onSuccess(Object response) {
                            parseObject((JSONObject) response);
                        }

                        @Override
                        public void onFailure(int code, String strResp) {
                            DialogUtil.removeDialog(HealthGalleryActivity.this);
                            toast(strResp);
                        }

                        public void parseObject(JSONObject jsonObject) {
                            DialogUtil.removeDialog(HealthGalleryActivity.this);
                            // After the server answers, the row at the tagged index is removed
                            // locally instead of reloading the page, so paging offsets shrink by
                            // one.
                            Integer index = (Integer) view.getTag();
                            photoList.remove((int) index);
                            adapter.notifyDataSetChanged();
                            toast("删除成功");
                        }
                    });
                }

                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(HealthGalleryActivity.this);
                }
            });
        }
    };

    private void loadPhotos() {
        // Paging follows the number of rows already shown: with 20 rows loaded, the request asks
        // for startRowIndex=20&maximumRows=10.
        int startRowIndex = adapter.getCount();
        String strURL = "method=2061&guid=" + getGUID() + "&startRowIndex=" + startRowIndex + "&maximumRows=" + pageSize;
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, strURL, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                parseObject((JSONObject) response);
            }

            @Override
            public void onFailure(int code, String strResp) {
                DialogUtil.removeDialog(HealthGalleryActivity.this);
                toast(strResp);
            }

            public void parseObject(JSONObject jsonObject) {
                DialogUtil.removeDialog(HealthGalleryActivity.this);
                try {
                    // RowCount and Value are required keys; if either is missing, getInt or
                    // getJSONArray throws, and the handler only shows the Load_Error toast.
                    totalCount = jsonObject.getInt("RowCount");
                    JSONArray pictures = jsonObject.getJSONArray("Value");
                    if (pictures != null && pictures.length() > 0) {
                        for (int i = 0; i < pictures.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("MID", pictures.getJSONObject(i).get("MID").toString());
                            // DJMC and DJSJ are optional and default to an empty string, while MID
                            // and SCSJ must be present or parsing stops with the error toast.
                            map.put("DJMC", pictures.getJSONObject(i).has("DJMC") ? pictures.getJSONObject(i).get("DJMC").toString() : "");
                            map.put("SCSJ", pictures.getJSONObject(i).get("SCSJ").toString());
                            map.put("DJSJ", pictures.getJSONObject(i).has("DJSJ") ? pictures.getJSONObject(i).get("DJSJ").toString() : "");
                            photoList.add(map);
                        }
                    }
                    // Notified even when the page is empty, so the list's empty view shows when
                    // there are no photos at all.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new timestamp name is built on every result, even for requests this method ignores.
        final String fileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
        // Only a successful capture (request code 1) is handled; a cancelled camera leaves
        // suppressReload and the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            suppressReload = false;
            // File moving and thumbnail creation run on a new thread. UploadIMGActivity is started
            // from that thread, after both steps, with the new name as "picName".
            new Thread() {
                @Override
                public void run() {
                    // Moves the capture from its takePhoto name to the new timestamp name in the
                    // same folder; MovePIC gets false as its third argument.
                    SFBitMapUtil.MovePIC(Constant.HealthPIC + photoName + ".image", Constant.HealthPIC + fileName + ".image", false);
                    SFBitMapUtil.SaveThumbnail(Constant.HealthPIC, Constant.HealthPIC, fileName);
                    Intent intent = new Intent(HealthGalleryActivity.this, UploadIMGActivity.class);
                    intent.putExtra("picName", fileName);
                    startActivity(intent);
                }
            }.start();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a one-second delay, loadPhotos asks for the next page and the footer indicator is
        // closed at once, without waiting for the response.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPhotos();
                refreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The header pull only closes its indicator after one second and does not reload the list.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    private List<String> imageUrls = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 4 leads on to requesting permission 8, and request 8 calls takePhoto once
        // granted. This repeats the order used by the camera button when permissions are not yet
        // held.
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(HealthGalleryActivity.this, requestCode, permissions, grantResults, "")) {
                if (PermissionsUtil.requestActivityPermission(HealthGalleryActivity.this, 8)) {
                    takePhoto();
                }
            }
        } else if (requestCode == 8) {
            if (PermissionsUtil.requestPermissionsResult(HealthGalleryActivity.this, requestCode, permissions, grantResults, "")) {
                takePhoto();
            }
        }
    }

}
