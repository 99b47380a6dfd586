/*
 * Runs the screen for managing one group. It shows the group's name, icon, member limit and
 * description in a list header, and the group's members as a list loaded a page at a time. Edits
 * to the group, icon changes and member deletions each send a query string through SFAccessQueue.
 * A successful edit or deletion sets dataUpdated, which onSetResult reports to the caller when the
 * screen closes. The icon path runs from the photo popup to the camera or gallery, then to the
 * system crop activity, then to uploadIcon, and ends in a group update. Every onResume clears the
 * member list and reloads it from row 0.
 */
package wxga.lanroren.cn.modules.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.RGameManageAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.RGameHomeItem;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * The fields hold three kinds of state: the group values taken from the launching Intent, the
 * member list shared with the adapter, and scratch values (requestUrl, photoName,
 * selectedPosition) that carry data from one callback to a later one.
 */
public class RGameManageActivity extends BaseActivity {

    /**
     * Read from the "iGPID" extra, defaulting to 0, and sent as iGPID in every request this screen
     * makes.
     */
    private int groupId;
    /**
     * Member limit from the "iSLXZ" extra. 0 is shown with the same no-limit label that the picker
     * uses at index 0; any other value is shown as the number plus a unit suffix.
     */
    private int limitType;
    /**
     * Index into items of the member being deleted. It is set from the clicked row's tag, then
     * read again at confirmation and again when the delete reply arrives.
     */
    private int selectedPosition;
    /**
     * Last confirmed picker index. The limit sent to the server is this index times 10.
     */
    private int wheelIndex = 0;

    /**
     * Query string of the most recent request. It is overwritten before each call, so it carries
     * no lasting state.
     */
    private String requestUrl;
    private String groupName;
    private String groupDesc;
    /**
     * Timestamp base name of the image file under RootDir "Image/". It has to survive the trip
     * through the camera and crop activities, which is why onSaveInstanceState stores it.
     */
    private String photoName;
    /**
     * Icon id returned by the image upload and sent on as sICON.
     */
    private String uploadedIcon;
    /**
     * Search text, already URL-encoded. Empty means unfiltered. onLoadMore appends it so that
     * later pages keep the same filter.
     */
    private String searchQuery = "";
    private String icon;
    private final String imageMimeType = "image/*";

    private Button takePhotoButton;
    private Button pickPhotoButton;
    private Button cancelButton;
    private Button wheelCancelButton;
    private Button okButton;

    private TextView titleText;
    private TextView runNameText;
    private TextView introText;
    private TextView peoplesText;
    private TextView dialogTitle;
    private TextView joinPeopleText;
    private TextView exitPeopleText;

    private EditText inputEdit;
    private EditText peopleEdit;

    /**
     * Holds the most recent single-page member reply; it is assigned before parsing.
     */
    private JSONObject lastResponse = null;

    private ImageView backButton;
    private ImageView searchButton;

    private XRecyclerView recyclerView;

    private SFCircleImageView headPortrait;
    private RGameManageAdapter adapter;
    private RelativeLayout runNameLayout;
    private RelativeLayout headPortraitLayout;
    private RelativeLayout userLimitsLayout;
    private RelativeLayout introLayout;
    private RelativeLayout joinLayout;
    private RelativeLayout exitLayout;

    /**
     * A new popup is built each time the photo menu opens. The cancel, camera and gallery buttons
     * dismiss whichever popup was built last.
     */
    private SFPopupWindow popupWindow;

    private View wheelView;
    private View popupView;
    private View inputDialogView;

    /**
     * dataUpdated is set by a successful edit, icon change or deletion, and nothing in this class
     * sets it back to false. authenticated comes from the "bAuthentication" extra and decides
     * whether onResume sends the combined three-part request or the single member request.
     */
    private boolean dataUpdated = false, authenticated = false;

    /**
     * Shared by reference with the adapter, so each change is followed by notifyDataSetChanged.
     * Its size also serves as the next startRowIndex when paging.
     */
    private List<RGameHomeItem> items = new ArrayList<>();

    /**
     * Saves photoName. If the activity is recreated while the camera or crop screen is open,
     * onActivityResult codes 2 and 5 can still find the image file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoName", photoName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores photoName before anything else runs, because the pending activity result is
        // delivered after onCreate.
        if (savedInstanceState != null) photoName = savedInstanceState.getString("photoName");
        // Keeps the keyboard hidden at start and resizes the window when it opens, so the edit
        // dialogs and the search field are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_rgamemanage);

        // The status bar is tinted only when getSysType returns non-zero; otherwise the default
        // bar is left alone.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        groupId = getIntent().getIntExtra("iGPID", 0);
        limitType = getIntent().getIntExtra("iSLXZ", 0);
        groupName = getIntent().getStringExtra("sGNAME");
        icon = getIntent().getStringExtra("sICON");
        groupDesc = getIntent().getStringExtra("sGDESC");
        authenticated = getIntent().getBooleanExtra("bAuthentication", false);
        // initView writes groupName, groupDesc, limitType and icon into the header, so these
        // extras must be read first.
        initView();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        backButton.setOnClickListener(clickListener);
        titleText.setText(R.string.Manage_Run_Group_Games);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // Pull-to-refresh is off, so the empty onRefresh below never does anything. Reloading from
        // the top happens in onResume instead.
        recyclerView.setPullRefreshEnabled(false);
        // The header is inflated against the content view so its layout params resolve, but it is
        // not attached there. addHeaderView later makes it the list's first row.
        View header = LayoutInflater.from(this).inflate(R.layout.item_rgamemanage_header, (ViewGroup) findViewById(android.R.id.content), false);
        runNameLayout = (RelativeLayout) header.findViewById(R.id.relRunName);
        runNameText = (TextView) header.findViewById(R.id.txtName);
        headPortraitLayout = (RelativeLayout) header.findViewById(R.id.relRHeadPortrait);
        headPortrait = (SFCircleImageView) header.findViewById(R.id.ivRHeadPortrait);
        userLimitsLayout = (RelativeLayout) header.findViewById(R.id.llUserLimits);
        peoplesText = (TextView) header.findViewById(R.id.txtPeoples);
        introLayout = (RelativeLayout) header.findViewById(R.id.relIntro);
        introText = (TextView) header.findViewById(R.id.txtIntro);
        joinPeopleText = (TextView) header.findViewById(R.id.tvJoinPeople);
        exitPeopleText = (TextView) header.findViewById(R.id.tvExitPeople);
        joinLayout = (RelativeLayout) header.findViewById(R.id.relJoin);
        exitLayout = (RelativeLayout) header.findViewById(R.id.relExit);
        peopleEdit = (EditText) header.findViewById(R.id.edtPeople);
        searchButton = (ImageView) header.findViewById(R.id.imgSearch);
        runNameText.setText(groupName);
        introText.setText(groupDesc);
        // Example: an iSLXZ of 40 shows "40" plus the suffix; 0 shows the no-limit label.
        if (limitType == 0) {
            peoplesText.setText("无限制");
        } else {
            peoplesText.setText(limitType + "人");
        }
        // The icon is fetched by its id from Media_URL, and Glide caches the source image on disk.
        Glide.with(getApplicationContext())
                .load(Constant.Media_URL + "?id=" + icon)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(headPortrait);
        runNameLayout.setOnClickListener(clickListener);
        headPortraitLayout.setOnClickListener(clickListener);
        userLimitsLayout.setOnClickListener(clickListener);
        introLayout.setOnClickListener(clickListener);
        joinLayout.setOnClickListener(clickListener);
        exitLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        recyclerView.addHeaderView(header);
        // Member rows get the same clickListener as the header, so a row tap with id rlGroupPeople
        // lands in the same dispatch as the header items.
        adapter = new RGameManageAdapter(this, items, clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Waits 1000 ms, then asks for the next 10 rows starting at items.size(). For
                // example, after a first page of 10 it asks from row 10; after a 50-row search it
                // asks from row 50, keeping sQuery.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + groupId + "&iType=3" +
                                (TextUtils.isEmpty(searchQuery) ? "" : "&sQuery=" + searchQuery) +
                                "&startRowIndex=" + items.size() + "&maximumRows=10";
                        // No progress dialog here. The list footer is the indicator, and both
                        // callbacks in requestMembers end it with loadMoreComplete.
                        requestMembers(requestUrl, false);
                    }
                }, 1000);
            }
        });
        // The popup view is inflated once here and reused every time the photo menu opens.
        initPhotoPopup();
    }

    @Override
    protected void onResume() {
        // This runs again after returning from the camera, crop or apply screens, so the list is
        // rebuilt from row 0 each time. Clearing first keeps a reload from appending duplicates.
        super.onResume();
        /******************************
         * 记得清空 添加的数据
         ********************************/
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // The search filter is dropped so the reload is unfiltered; the text typed in the search
        // field stays.
        searchQuery = "";

        if (authenticated) {
            // After an update the two count badges are hidden, and the combined reply shows them
            // again only if their counts are above 0. Otherwise the join and exit rows are made
            // visible.
            if (dataUpdated) {
                joinPeopleText.setVisibility(View.GONE);
                exitPeopleText.setVisibility(View.GONE);
            } else {
                joinLayout.setVisibility(View.VISIBLE);
                exitLayout.setVisibility(View.VISIBLE);
            }
            // Three requests are joined with CRLF and sent as one call. The reply array keeps this
            // order: 0 is the first member page, 1 (iType=1, bSQTC=false) fills the join badge,
            // and 2 (iType=3, bSQTC=true) fills the exit badge.
            requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + groupId + "&iType=3" +
                    "&startRowIndex=0&maximumRows=10" +
                    "\r\nmethod=3221&guid=" + getGUID() + "&iGPID=" + groupId + "&iType=1&bSQTC=false" +
                    "\r\nmethod=3221&guid=" + getGUID() + "&iGPID=" + groupId + "&iType=3&bSQTC=true";
            requestCombinedData(requestUrl);
        } else {
            requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + groupId + "&iType=3" +
                    "&startRowIndex=0&maximumRows=10";
            // Without the extra, only the first member page is loaded, with a progress dialog.
            requestMembers(requestUrl, true);
        }
    }

    // Request three interfaces together
    private void requestCombinedData(String url) {
        // The dialog shown here is removed in both onSuccess and onFailure.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                // The combined call replies with a JSONArray, whereas single calls reply with a
                // JSONObject; the casts here and in requestMembers depend on that.
                JSONArray result = (JSONArray) data;
                handleResponse(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                toast(msg);
            }

            public void handleResponse(JSONArray data) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                try {
                    // Each of the three parts is checked on its own. A part whose Result is false
                    // shows its Message, and parsing moves on to the next part.
                    if (data.getJSONObject(0).getBoolean("Result")) {
                        JSONArray value = data.getJSONObject(0).getJSONArray("Value");
                        int rowCount = data.getJSONObject(0).getInt("RowCount");
                        // 设置加载更多是否可见
                        recyclerView.setLoadingMoreEnabled(rowCount > 10);
                        if (value != null && value.length() > 0) {
                            for (int i = 0; i < value.length(); i++) {
                                RGameHomeItem item = new RGameHomeItem();
                                JSONObject data1 = value.getJSONObject(i);
                                // The opt calls with defaults keep a member missing a key from
                                // throwing and aborting the whole page.
                                item.setbGLBZ(data1.optBoolean("GLBZ", false));
                                item.setsUID(data1.optString("UID", ""));
                                item.setsKHNC(data1.optString("KHNC", ""));
                                item.setsPHOTO(data1.optString("PHOTO", ""));
                                item.setsKHQY(data1.optString("KHQY", ""));
                                items.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        toast(data.getJSONObject(0).getString("Message"));
                    }
                    if (data.getJSONObject(1).getBoolean("Result")) {
                        // A count of 0 leaves the badge in the state onResume left it.
                        if (data.getJSONObject(1).getInt("RowCount") > 0) {
                            joinPeopleText.setVisibility(View.VISIBLE);
                            joinPeopleText.setText(String.valueOf(data.getJSONObject(1).getInt("RowCount")));
                        }
                    } else {
                        toast(data.getJSONObject(1).getString("Message"));
                    }
                    if (data.getJSONObject(2).getBoolean("Result")) {
                        if (data.getJSONObject(2).getInt("RowCount") > 0) {
                            exitPeopleText.setVisibility(View.VISIBLE);
                            exitPeopleText.setText(String.valueOf(data.getJSONObject(2).getInt("RowCount")));
                        }
                    } else {
                        toast(data.getJSONObject(2).getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    // 初始化头像菜单
    private void initPhotoPopup() {
        // Inflated without a parent because SFPopupWindow hosts it when the menu is shown.
        popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo, null);
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancelButton.setOnClickListener(photoClickListener);
        takePhotoButton.setOnClickListener(photoClickListener);
        pickPhotoButton.setOnClickListener(photoClickListener);
    }

    // Requesting member list data
    private void requestMembers(String url, boolean showDialog) {
        // true for the first page and for searches; false for load-more, which has the list footer
        // instead.
        if (showDialog) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject result = (JSONObject) data;
                handleResponse(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                recyclerView.loadMoreComplete();
                toast(msg);
            }

            public void handleResponse(JSONObject data) {
                DialogUtil.removeDialog(RGameManageActivity.this);
                // Called on every reply so the footer stops spinning, including when the first
                // page was requested without load-more.
                recyclerView.loadMoreComplete();
                lastResponse = data;
                try {
                    JSONArray value = lastResponse.getJSONArray("Value");
                    int rowCount = lastResponse.getInt("RowCount");
                    // 设置加载更多是否可见
                    recyclerView.setLoadingMoreEnabled(rowCount > 10);
                    if (value != null && value.length() > 0) {
                        for (int i = 0; i < value.length(); i++) {
                            RGameHomeItem item = new RGameHomeItem();
                            JSONObject data1 = value.getJSONObject(i);
                            item.setbGLBZ(data1.optBoolean("GLBZ", false));
                            item.setsUID(data1.optString("UID", ""));
                            item.setsKHNC(data1.optString("KHNC", ""));
                            item.setsPHOTO(data1.optString("PHOTO", ""));
                            item.setsKHQY(data1.optString("KHQY", ""));
                            items.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    toast(R.string.Load_Error);
                }
            }
        });
    }

    // 点击各项时更新数据
    private void updateGroupInfo(String url) {
        // No progress dialog is shown; the user sees only a toast on success or failure.
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject result = (JSONObject) data;
                handleResponse(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
            }

            // A reply with Result true counts as an update, and dataUpdated is what onSetResult
            // reports back to the caller.
            public void handleResponse(JSONObject data) {
                if (data.optBoolean("Result", false)) {
                    toast("更新成功");
                    dataUpdated = true;
                } else {
                    toast(data.optString("Message"));
                }
            }
        });
    }

    // 删除成员
    private void deleteMember(String url) {
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject result = (JSONObject) data;
                handleResponse(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                toast(msg);
            }

            public void handleResponse(JSONObject data) {
                try {
                    // getBoolean throws if Result is missing. That case, and a Result of false,
                    // remove nothing and show no message.
                    if (data.getBoolean("Result")) {
                        toast("删除成功");
                        dataUpdated = true;
                        // Removes by the index stored at click time, so the list must not have
                        // been reloaded between the tap and this reply for the index to still
                        // match the same member.
                        items.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 限制人数选择器
    private void showLimitPicker(final TextView textView) {
        // Builds 11 entries: index 0 is the no-limit label, and index i from 1 to 10 holds i times
        // 10.
        List<String> list = new ArrayList<>();
        list.add("无限制");
        for (int i = 10; i <= 100; i = i + 10) {
            list.add(String.valueOf(i));
        }
        ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<>(list.toArray(new String[0]), list.size());
        wheelView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        final WheelView wheelViewString = (WheelView) wheelView.findViewById(R.id.wheelString);
        wheelViewString.setValueTextColor(0xFF03A86D);
        okButton = (Button) wheelView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first. The wheel still reports its current item afterwards,
                // so the value can be read after removal.
                DialogUtil.removeDialog(view);
                wheelIndex = wheelViewString.getCurrentItem();
                // Index 0 reuses the label; any other index shows its own entry text.
                if (wheelIndex != 0) {
                    final String wheelList = wheelViewString.getAdapter().getItem(wheelIndex);
                    textView.setText(wheelList);
                } else {
                    textView.setText("无限制");
                }
                // Example: index 4 shows "40" and sends iSLXZ=40; index 0 sends 0, matching how
                // onCreate displays a limit of 0.
                requestUrl = "method=3215&guid=" + getGUID() + "&iGPID=" + groupId + "&iSLXZ=" + wheelIndex * 10;
                updateGroupInfo(requestUrl);

            }
        });
        wheelCancelButton = (Button) wheelView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), wheelAdapter, 18,
                R.drawable.wheel_select_line, 0, wheelViewString, wheelCancelButton);
        DialogUtil.showFragment(wheelView);
    }

    // 群名称编辑
    private void showEditDialog(final int title, final TextView textView, int length) {
        // A fresh dialog view is inflated on each call, replacing inputDialogView, dialogTitle and
        // inputEdit. The field starts with the header's current text, and LengthFilter caps typing
        // at length characters (30 for the name).
        inputDialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
        dialogTitle = (TextView) inputDialogView.findViewById(R.id.txtDialogTitle);
        dialogTitle.setText(title);
        inputEdit = (EditText) inputDialogView.findViewById(R.id.edtString);
        inputEdit.setText(textView.getText());
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        Button btnOK = (Button) inputDialogView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header text is changed right away, independent of the server reply. The name
                // is URI-encoded before it goes into the query string.
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    textView.setText(inputEdit.getText());
                    requestUrl = "method=3215&guid=" + getGUID() + "&iGPID=" + groupId +
                            "&sGNAME=" + Uri.encode(inputEdit.getText().toString());
                    updateGroupInfo(requestUrl);
                } else {
                    toast("信息不能为空");
                }
                // The dialog closes whether or not the input was accepted; empty input only
                // produces a toast.
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        Button btnCancel = (Button) inputDialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        DialogUtil.showDialog(inputDialogView);
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    // 群说明编辑
    private void showDescDialog(final int title, final TextView textView, int length) {
        // Works like showEditDialog, but sends the text as sGDESC; clickListener passes a cap of
        // 100 characters.
        inputDialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
        dialogTitle = (TextView) inputDialogView.findViewById(R.id.txtDialogTitle);
        dialogTitle.setText(title);
        inputEdit = (EditText) inputDialogView.findViewById(R.id.edtString);
        inputEdit.setText(textView.getText());
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        Button btnOK = (Button) inputDialogView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(inputEdit.getText())) {
                    textView.setText(inputEdit.getText());
                    requestUrl = "method=3215&guid=" + getGUID() + "&iGPID=" + groupId +
                            "&sGDESC=" + Uri.encode(inputEdit.getText().toString());
                    updateGroupInfo(requestUrl);
                } else {
                    toast("信息不能为空");
                }
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        Button btnCancel = (Button) inputDialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.removeDialog(inputDialogView.getContext());
                SFMobileUtil.openKeyboard(getBaseContext());
            }
        });
        DialogUtil.showDialog(inputDialogView);
        SFMobileUtil.openKeyboard(getBaseContext());
    }

    // 检查SD卡并创建缓存目录
    private void ensureImageDir() {
        // When external storage is not mounted, this shows an alert whose buttons do nothing and
        // then returns. Because the method returns void, callers re-check the storage state
        // themselves. Otherwise it creates the Constant.Cache directory if it is absent.
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "SD卡不可用！",
                    true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            });
            return;
        }
        File folder_image = new File(Constant.Cache);
        if (!folder_image.exists()) {
            folder_image.mkdirs();
        }
    }

    /******************************
     * 权限回调
     ********************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Follows up on the check made in clickListener. A grant for request 4 goes on to the
        // check for 8, and the popup opens only once that check also returns true. A grant for
        // request 8 opens the popup directly.
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                if (PermissionsUtil.requestActivityPermission(this, 8)) {
                    popupWindow = new SFPopupWindow(this, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        } else if (requestCode == 8) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                popupWindow = new SFPopupWindow(this, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, gallery or crop screen, is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            /******************************
             * SDK<19
             ********************************/
            if (requestCode == 0) {
                // On API levels below 19 the gallery's Uri goes straight to the crop activity.
                cropImage(data.getData());
            }
            /******************************
             * SDK>=19
             ********************************/
            else if (requestCode == 1) {
                // A fresh photoName is created so that, if cropImage takes the file-output path,
                // the crop result gets its own file. The picked Uri is resolved to a file path and
                // wrapped again through FileProviderAPI24 with this app's authority.
                photoName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                cropImage(FileProviderAPI24.getUriForFile(this, new File(SFFileUtil.getPhotoPath(this, data.getData())), "wxga.lanroren.cn"));
            } else if (requestCode == 2) {
                // The camera wrote to the file named from photoName before it was launched; the
                // name was restored in onCreate if the activity was recreated.
                cropImage(FileProviderAPI24.getUriForFile(this, new File(Constant.RootDir + "Image/" + photoName + ".jpg"), "wxga.lanroren.cn"));
            }
            /******************************
             * 裁剪结果以 data 返回
             ********************************/
            else if (requestCode == 3) {
                // The crop activity returned the bitmap itself under the "data" extra, which
                // happens when cropImage set return-data.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bm = extras.getParcelable("data");
                    // A 320x400 crop gives 0.5 and 0.5, and the zoomed bitmap comes out at 160x200.
                    float scaleX = 160f / bm.getWidth();
                    float scaleY = 200f / bm.getHeight();
                    Bitmap newBM = SFBitMapUtil.zoomBitmap(bm, scaleX, scaleY);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The JPEG at quality 100 is both uploaded and shown right away through Glide,
                    // without waiting for the server.
                    newBM.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    uploadIcon(stream.toByteArray());
                    Glide.with(getApplicationContext())
                            .load(stream.toByteArray())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(headPortrait);
                }
            }
            /******************************
             * 裁剪结果写入文件
             ********************************/
            else if (requestCode == 5) {
                // The crop activity wrote its output to the file passed as EXTRA_OUTPUT, so the
                // bytes are read back from that path.
                if (SFFileUtil.isFileExist(Constant.RootDir + "Image/" + photoName + ".jpg")) {
                    Bitmap bitmap = null;
                    try (InputStream in = getContentResolver().openInputStream(Uri.fromFile(new File(Constant.RootDir + "Image/", photoName + ".jpg")))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bitmap is null when the stream could not be opened or did not decode as
                    // an image.
                    if (bitmap == null) {
                        toast("图片不存在");
                        return;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    uploadIcon(stream.toByteArray());
                    Glide.with(getApplicationContext())
                            .load(stream.toByteArray())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(headPortrait);
                } else {
                    toast("图片不存在");
                }
            }
        }
    }

    /**
     * Uploads the bytes with a 120-pixel size request and jpg extension. On success the returned
     * Value id is sent through updateGroupInfo, so an icon change sets dataUpdated only after both
     * calls succeed.
     */
    private void uploadIcon(byte[] bytesIcon) {
        SFAccessQueue.getInstance().setOnSaveImage(this, "guid=" + getGUID() + "&width=120&height=120&maxside=120&minside=120&ext=jpg", true, true,
                bytesIcon, new ISFDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject result = (JSONObject) data;
                        handleResponse(result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        toast("头像上传失败:" + msg);
                    }

                    public void handleResponse(JSONObject data) {
                        try {
                            uploadedIcon = data.getString("Value");
                            requestUrl = "method=3215&guid=" + getGUID() + "&iGPID=" + groupId + "&sICON=" + uploadedIcon;
                            updateGroupInfo(requestUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("头像上传失败:" + data.optString("Message"));
                        }
                    }
                });
    }

    // 本地图片裁剪
    private void cropImage(Uri uri) {
        // Asks the system crop activity for a 4:5 selection scaled to 160x200. Result code 3 or 5
        // tells onActivityResult how the image came back.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 200);
        // Bitmap return is used below API 24, except on API 23 and 24 devices of one brand. For
        // example, API 22 on any device takes code 3, API 23 on that brand takes code 5, and API
        // 24 or above always takes code 5.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N && (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !"Xiaomi".equalsIgnoreCase(Build.BRAND))) {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        } else {
            // The crop activity gets read and write access to the Uri and writes its JPEG to
            // RootDir "Image/" under the current photoName.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.RootDir + "Image/", photoName + ".jpg")));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 5);
        }
    }

    /******************************************
     * 点击事件监听
     ********************************************/
    // 群编辑点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches on the clicked view's id. The back button, the header rows, the search icon
        // and the member rows from the adapter all arrive here.
        @Override
        public void onClick(View view) {
            // 返回
            if (view.getId() == R.id.imgBack) {
                // The result has to be set before finish so the caller receives isUpdateData.
                onSetResult();
                finish();
            }
            // 修改名称
            else if (view.getId() == R.id.relRunName) {
                showEditDialog(R.string.Intro, runNameText, 30);
            }
            // 修改群说明
            else if (view.getId() == R.id.relIntro) {
                showDescDialog(R.string.Intro, introText, 100);
            }
            // 修改群人数上限
            else if (view.getId() == R.id.llUserLimits) {
                showLimitPicker(peoplesText);
            }
            // 修改头像
            else if (view.getId() == R.id.relRHeadPortrait) {
                // From API 23 onward, both permission checks must return true before the popup
                // opens; otherwise onRequestPermissionsResult finishes the flow. Older versions
                // open the popup directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(RGameManageActivity.this, 4)) {
                        if (PermissionsUtil.requestActivityPermission(RGameManageActivity.this, 8)) {
                            popupWindow = new SFPopupWindow(RGameManageActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                } else {
                    popupWindow = new SFPopupWindow(RGameManageActivity.this, popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
            // 搜索成员
            else if (view.getId() == R.id.imgSearch) {
                // Input that is empty after trimming is rejected before anything is cleared.
                if (TextUtils.isEmpty(peopleEdit.getText().toString().trim())) {
                    toast("搜索条件不能为空");
                } else {
                    // 清空数据,重新获取数据
                    if (!items.isEmpty()) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Encoded once and stored, so onLoadMore can append it to the query string
                    // unchanged.
                    searchQuery = Uri.encode(peopleEdit.getText().toString().trim());
                    // The first search page asks for 50 rows. Later pages come from onLoadMore in
                    // steps of 10, starting at items.size().
                    requestUrl = "method=3221&guid=" + getGUID() + "&iGPID=" + groupId + "&iType=3" + "&sQuery=" + searchQuery +
                            "&startRowIndex=0&maximumRows=50";
                    requestMembers(requestUrl, true);
                }
            }
            // join group
            else if (view.getId() == R.id.relJoin) {
                // The join and exit rows open the same screen, told apart by bJoin.
                // onActivityResult has no branch for code 4, so the counts refresh through
                // onResume instead.
                Intent intent = new Intent(RGameManageActivity.this, RGameApplyActivity.class);
                intent.putExtra("bJoin", true);
                intent.putExtra("iGPID", groupId);
                startActivityForResult(intent, 4);
            }
            // exit group
            else if (view.getId() == R.id.relExit) {
                Intent intent = new Intent(RGameManageActivity.this, RGameApplyActivity.class);
                intent.putExtra("bJoin", false);
                intent.putExtra("iGPID", groupId);
                startActivityForResult(intent, 4);
            }
            // delete members
            else if (view.getId() == R.id.rlGroupPeople) {
                // The row's tag must hold its list index as text; parseInt throws on anything
                // else.
                selectedPosition = Integer.parseInt(view.getTag().toString());
                DialogUtil.showAlertDialog(RGameManageActivity.this, R.mipmap.ic_launcher, "提醒",
                        "您确定删除以上团成员吗？", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The member's UID is read at confirmation time from the index
                                // saved when the row was tapped.
                                requestUrl = "method=3224&guid=" + getGUID() + "&iGPID=" + groupId + "&sUID=" + items.get(selectedPosition).getsUID();
                                deleteMember(requestUrl);
                                // The confirmation dialog closes as soon as the request is queued,
                                // without waiting for the reply.
                                DialogUtil.removeDialog(RGameManageActivity.this);
                            }

                            @Override
                            public void onNegativeClick() {
                                DialogUtil.removeDialog(RGameManageActivity.this);
                            }
                        });
            }
        }
    };

    /******************************
     * 头像菜单 点击监听
     ********************************/
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles the three buttons of the photo popup; popupWindow must already have been
            // built by the code that opened the menu.
            if (v.getId() == R.id.btn_cancel) {
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_take_photo) {
                ensureImageDir();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return;
                }
                // photoName is set before the camera launches so that result code 2 can locate the
                // captured file.
                photoName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file is passed through FileProviderAPI24 with the app's authority, so
                // the camera app can write to it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderAPI24.getUriForFile(RGameManageActivity.this, new File(Constant.RootDir + "Image/", photoName + ".jpg"), "wxga.lanroren.cn"));
                startActivityForResult(intent, 2);
                popupWindow.dismiss();
            } else if (v.getId() == R.id.btn_pick_photo) {
                ensureImageDir();
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(imageMimeType);
                // From API 19 onward the result arrives as code 1 and is resolved to a file first;
                // below that it arrives as code 0 and is cropped as is.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 0);
                }
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Sets result code 1 with isUpdateData equal to dataUpdated, so the caller knows whether to
     * reload.
     */
    public void onSetResult() {
        Intent intent = new Intent();
        if (dataUpdated) {
            intent.putExtra("isUpdateData", true);
        } else {
            intent.putExtra("isUpdateData", false);
        }
        setResult(1, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key before super, so when the back key closes the screen the result is
        // already set.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

}
