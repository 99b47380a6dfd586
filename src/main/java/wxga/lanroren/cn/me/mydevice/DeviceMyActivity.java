/*
 * Shows the devices stored on this phone and lets the user unbind them. Each resume reloads the
 * list from DataHelper, so devices bound in DeviceAllActivity, which is opened from the content
 * text, appear on return. A row click asks for confirmation first. G-999G devices are unbound on
 * the server through SFAccessQueue before the local delete. Every unbind then deletes the stored
 * row for the device's category and removes it from the list.
 */
package wxga.lanroren.cn.me.mydevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.DeviceMyAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.model.DeviceDataInfo;
import wxga.lanroren.cn.util.StatusBarUtil;

public class DeviceMyActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backView;
    private TextView contentView;
    private TextView emptyView;
    private ListView listView;
    private Context context;
    private DeviceMyAdapter adapter;
    /**
     * Backs the adapter. Rows are removed from it by position, so it must stay the same list the
     * adapter was built with.
     */
    private ArrayList<DeviceDataInfo.DeviceDataInfos> devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicemy);
        if (StatusBarUtil.getSysType(this) != 0){
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }

        context = this;

        initViews();
        setupTexts();
        setupListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        backView = (ImageView) findViewById(R.id.imgBack);
        contentView = (TextView) findViewById(R.id.txtContent);
        emptyView = (TextView) findViewById(R.id.txtData);
        listView = (ListView) findViewById(R.id.lvDeviceMy);
        listView.setEmptyView(emptyView);
    }

    private void setupTexts() {
        titleView.setText(R.string.Device_My);
        contentView.setText(R.string.Device_All);
        // Any stored device of the "sport" category is deleted each time this screen is created,
        // so none is ever listed here.
        if (DataHelper.queryDeviceByCategory(this, "sport") != null){
            DataHelper.deleteDeviceByCateGory(this, "sport");
        }
    }

    private void setupListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(DeviceAllActivity.class);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touches that reach the list itself.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == -1) {
            toast(data.getStringExtra("isBind"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume. A null result hides the list and shows emptyView; an empty
        // list falls back to emptyView through setEmptyView.
        devices = (ArrayList) DataHelper.queryDeviceInfos(this);
        if (devices != null) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new DeviceMyAdapter(this, devices, mOnClickListener);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogUtil.showAlertDialog(context, R.mipmap.ic_launcher, "提醒", "你确定解绑此健康设备?", true, true, true, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    // The row's tag holds its position in devices, and it is read only once the
                    // user confirms.
                    int position = (int) v.getTag();
                    DeviceDataInfo.DeviceDataInfos tempInfo = devices.get(position);
                    // Only G-999G needs the server call; other devices are deleted locally
                    // straight away.
                    if (tempInfo.standardName.equals("G-999G")) {
                        unbindDevice(position, tempInfo);
                    }else {
                        removeCategoryDevice(position, tempInfo.category);
                    }
                    DialogUtil.removeDialog(context);
                }

                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(context);
                }
            });
        }
    };

    private void removeCategoryDevice(int position, String category) {
        // Deletion is by category, not by address. The row is dropped and the adapter refreshed
        // only when the delete succeeds; otherwise nothing is shown.
        boolean isDeleted = DataHelper.deleteDeviceByCateGory(context, category);
        if (isDeleted) {
            devices.remove(position);
            adapter.notifyDataSetChanged();
            toast("解除绑定");
        }
    }

    private void unbindDevice(final int position, final DeviceDataInfo.DeviceDataInfos tempInfo) {
        // The device number sent is the stored Address. The local row is removed only after the
        // server reports success.
        String url = "method=2163&guid=" + getGUID() + "&iSBLX=82&sSBBH=" + tempInfo.Address;
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                removeCategoryDevice(position, tempInfo.category);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the stored device and its row both stay, and the server's message is
                // shown.
                toast("解绑失败" + ":" + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
