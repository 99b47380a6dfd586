/*
 * Reads one blood glucose value from a Bluetooth meter and stores it on the server. onCreate
 * initialises the shared SFBLE instance. For a Dortano device it asks the Dortano reader for the
 * value at the intent's Address, and the reader reports progress and the result through
 * dataCallback. A reading triggers saveGlucose, which posts it with request 2011 and, on success,
 * returns BG and IsRefresh true to the caller. Back exits add only IsRefresh, which stays false
 * unless a save has succeeded.
 */
package wxga.lanroren.cn.device.measure;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bg.ISFBLEBG;
import cn.lanroren.ble.bg.ISFBLEBGDataCallBack;
import cn.lanroren.ble.bg.SFBLEBGEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.device.Dortano;
import wxga.lanroren.cn.util.StatusBarUtil;

public class BGMeasureActivity extends BaseActivity{
	
	private double glucose;
	
	private TextView stateView;
	private ImageView backButton;
	private SFBLE bleDevice;
	private ISFBLEBG bgDevice;
	private Intent intent;
	private final  int requestCode = 1;
	private boolean hasData = false;
	/**
	 * Last reading from the meter. saveGlucose reads BG from it, so it must be set before that
	 * call, as onGetBGInfo does.
	 */
	private SFBLEBGEntity.BloodGlucoseInfos glucoseInfos;
	/**
	 * Becomes true only inside the save reply, right before the screen finishes.
	 */
	private boolean isSaved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesysn);
		
		int sysType = StatusBarUtil.getSysType(BGMeasureActivity.this);
		if(sysType != 0) {
			StatusBarUtil.transparencyBar(BGMeasureActivity.this, findViewById(R.id.relTitleLay), true);
		}
		
		hasData = getIntent().getBooleanExtra("HASDataActivity", false);
		// No handler is passed here. The connection state shown on screen comes from
		// dataCallback's methods instead.
		bleDevice = SFBLE.GetInstance(this, null);
		String standardName = getIntent().getStringExtra("standardName");
		String deviceAddress = getIntent().getStringExtra("Address");
		if (bleDevice != null) {
			// dataCallback is a field initialiser, so it is already set when onCreate passes it
			// here.
			bgDevice = new Dortano(this,dataCallback);
			
		}
		initView();
		bindClick();
		// Init result 0 starts the read, 1 only shows a toast and keeps the screen, and 2 asks the
		// system to enable Bluetooth. onActivityResult starts the read after the user accepts
		// that request.
		int sta = bleDevice.SFBLE_Init();
		switch(sta){
		case SFBLETools.SFBLE_OK:
			// Only a standardName containing "Dortano" starts the read; any other name leaves the
			// screen idle.
			if(standardName.contains("Dortano")){
				stateView.setText(R.string.Device_Open_BG);
				bgDevice.getBloodGlucoseInfo(deviceAddress);
			}
			break;
		case SFBLETools.SFBLE_NOT_SUPPORTED:
			toast(R.string.Unsupport_Bluetooth4_0);
			break;
		case SFBLETools.SFBLE_NOT_ENABLED:
			Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(turnOn, requestCode);
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Dortano reader is released before the shared SFBLE instance.
		bgDevice.UnInit();
		bleDevice.SFBLE_UnInit();
	}
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // User chose not to enable Bluetooth.
		 if (requestCode == this.requestCode && resultCode == RESULT_CANCELED) {
			 // Declining still reports RESULT_OK, and no reading is returned.
			 setResult(RESULT_OK, intent);
			 finish();
		 } else if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			 String standardName = getIntent().getStringExtra("standardName");
			 // Init runs again after the user enabled Bluetooth, and the read starts under the
			 // same Dortano name rule as in onCreate.
			 if (bleDevice.SFBLE_Init() == SFBLETools.SFBLE_OK && standardName.contains("Dortano")) {
				 stateView.setText(R.string.Device_Open_BG);
				 bgDevice.getBloodGlucoseInfo(getIntent().getStringExtra("Address"));
			 }
		 }
	} 

	private void initView(){
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("血糖");
		
		backButton = (ImageView) findViewById(R.id.imgBack);
		
		TextView deviceName = (TextView) findViewById(R.id.txtDeviceName);
		deviceName.setText(getIntent().getStringExtra("nickName"));
		
		stateView = (TextView) findViewById(R.id.txtStateInfo);
		ImageView imageView = (ImageView)findViewById(R.id.imgDevice);
		imageView.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(BGMeasureActivity.this
				,"jkjc/"+getIntent().getStringExtra("picName")));
	}
	
	private void bindClick(){
		backButton.setOnClickListener(backClickListener);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View view) {
	        switch (view.getId()) {
	            case R.id.imgBack:
	            	finishWithResult();
	                break;
	        }
	    }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * Adds only IsRefresh from isSaved; BG is set only on the save path.
	 */
	private void finishWithResult() { 
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", isSaved);
        setResult(RESULT_OK, intent);
        finish();
    }
	
	private void saveGlucose(){
		Date curDate = new Date();
		// dtTime is the phone's time when the save is sent, not a time reported by the meter.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Request 2011 stores the value under iSJLX 3, iSBLX 65 and iXM 2.
		String method = "method=2011&iSJLX=3&iSBLX=65&iXM=2&guid=" + getGUID() + "&BS=" + glucoseInfos.getBG() + "&dtTime=" + timeFormat.format(curDate);
		SFAccessQueue.getInstance().setOnJsonCall(BGMeasureActivity.this, method, "", true, true, new ISFDataListener() {
			@Override
            public void onSuccess(Object data) {
                handleSaveResult((JSONObject)data);		
            }
            
			// Any reply that reaches onSuccess counts as saved. It returns BG and IsRefresh true
			// and closes the screen, showing the success toast only when hasData is false.
			public void handleSaveResult(JSONObject result) {   
            	isSaved = true;
            	Intent intent = getIntent();
            	if(!hasData){
            		toast(R.string.Save_Success);
            	}
            	intent.putExtra("BG", glucose);
            	intent.putExtra("IsRefresh", isSaved);
    			setResult(RESULT_OK, intent);			
    			finish();
            }
            
            @Override
            public void onFailure(int error, String message) {
                // A failed save only shows the message. The screen stays on, and the reading is
                // still held in glucoseInfos.
                toast(message);
            }
        });
	}
	
	private ISFBLEBGDataCallBack dataCallback = new ISFBLEBGDataCallBack() {
		
		@Override
		public void onGetBGInfo(SFBLEBGEntity.BloodGlucoseInfos bgInfos) {
			// Each reading is saved at once, without waiting for any user action.
			glucoseInfos = bgInfos;
			glucose = glucoseInfos.getBG();
			saveGlucose();
		}
		
		@Override
		public void onDisconnected() {
			stateView.setText(R.string.Device_DisConnect);
		}
		
		@Override
		public void onConnectSuccess() {
			stateView.setText(R.string.Device_Connected);
		}

		@Override
		public void onState(String msg) {
			// Status text from the reader is shown as it arrives.
			stateView.setText(msg);
		}
	};
	
	
}
