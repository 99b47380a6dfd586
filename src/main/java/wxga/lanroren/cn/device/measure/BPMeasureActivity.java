/*
 * Connects to a Bluetooth blood pressure monitor, saves its reading on the server and, when
 * hasData is false, also asks the server for a pressure grade. SFBLE reports GATT connection
 * changes to MeasureHandler, which tracks connected and asks the BLPS1688 reader for a reading;
 * the reader returns it through dataCallback. saveBloodPressure posts the values with request
 * 2011. With hasData it returns IsRefresh, SYS, DIA and PR; otherwise savePressureGrade posts
 * request 3315 and returns PG4. onResume retries the connection each time the screen resumes while
 * connected is false.
 */
package wxga.lanroren.cn.device.measure;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bp.ISFBLEBP;
import cn.lanroren.ble.bp.ISFBLEBPDataCallBack;
import cn.lanroren.ble.bp.SFBLEBPEntity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.device.BLPS1688;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class BPMeasureActivity extends BaseActivity {
	private ISFBLEBP bpDevice;
	private SFBLE bleDevice;
	private ShareUtil shareUtil;
	private Context context;
	private Intent intent;
	private ImageView backButton;
	private TextView stateView;
	private final  int requestCode = 1;
	/**
	 * Set only by MeasureHandler. While it is false, every onResume runs init and connect again.
	 */
	private boolean connected = false;
	private boolean hasData = false;
	private boolean isSaved = false;
	/**
	 * Reading from the monitor. savePressureGrade reads it again, so it must stay set after
	 * saveBloodPressure.
	 */
	private SFBLEBPEntity.BloodPressureInfos pressureInfos;
	/**
	 * Copied from the reading for finishWithResult; these values are 0 until a reading arrives.
	 */
	private int systolic = 0;// 收缩压
	private int diastolic = 0;// 舒张压
	private int pulse = 0; // 脉率
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesysn);
		
		int sysType = StatusBarUtil.getSysType(BPMeasureActivity.this);
		if(sysType != 0) {
			StatusBarUtil.transparencyBar(BPMeasureActivity.this, findViewById(R.id.relTitleLay), true);
		}
		// intent and context must be set before initView, which reads both.
		intent = getIntent();
		context = getBaseContext();
		hasData = intent.getBooleanExtra("HASDataActivity", false);
		// Preferences holding birthDay and khxb, used only by savePressureGrade.
		shareUtil = new ShareUtil(context,"WXGAhealth");
		initView();
		bindClick();
		// The handler receives the GATT connected and disconnected messages for this screen.
		bleDevice = SFBLE.GetInstance(this, new MeasureHandler(this));
		if (bleDevice != null) {
			initDevice();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!connected){
			// onResume also runs after the Bluetooth enable screen closes, so an accepted request
			// reaches init and connect here.
			int sta = bleDevice.SFBLE_Init();
			switch(sta){
				case SFBLETools.SFBLE_OK:
					// The connected flag is set later by MeasureHandler, not by this call.
					bleDevice.SFBLE_Connect(intent.getStringExtra("Address"));
					stateView.setText(R.string.Device_Connecting);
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
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bpDevice is null for any name other than 1688BLPS, and bleDevice is null when
		// GetInstance returned null, so both are checked.
		if (bpDevice != null) {
			bpDevice.UnInit();
		}
		if (bleDevice != null) {
			bleDevice.SFBLE_UnInit();
		}
	}
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // User chose not to enable Bluetooth.
		 if (requestCode == this.requestCode && resultCode == RESULT_CANCELED) {
			 finish();
		 }
	} 
	
	private void initDevice(){
		// Only 1688BLPS gets a reader, and that reader also becomes the GATT callback. For any
		// other name the link can still connect, but no reading is ever requested.
		if (intent.getStringExtra("standardName").equals("1688BLPS")) {
			bpDevice = new BLPS1688(bleDevice,dataCallback);
			bleDevice.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback)bpDevice);
		}
	}
	
	
	private void initView(){
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getResources().getString(R.string.BP)+getResources().getString(R.string.Measure));
		
		backButton = (ImageView) findViewById(R.id.imgBack);
		
		TextView deviceName = (TextView) findViewById(R.id.txtDeviceName);
		deviceName.setText(intent.getStringExtra("nickName"));
		
		stateView = (TextView) findViewById(R.id.txtStateInfo);
		ImageView imageView = (ImageView)findViewById(R.id.imgDevice);
		imageView.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context
				,"jkjc/"+intent.getStringExtra("picName")));
	}
	
	private void bindClick(){
		backButton.setOnClickListener(backClickListener);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View view) {
	        switch (view.getId()) {
	            case R.id.imgBack:
	            	// With hasData, back returns RESULT_OK with IsRefresh false and whatever SYS,
	            	// DIA and PR are held. Without it, the screen closes with no result set, which
	            	// Android reports as RESULT_CANCELED.
	            	if(hasData){
	            		isSaved = false;
	            		finishWithResult();
	            	}else{
	            		finish();
	            	}
	                break;
	        }
	    }
	};
	
	/**
	 * Writes onto the launching intent; the readings are 0 until onGetBPInfo has run.
	 */
	private void finishWithResult() { 
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", isSaved);
        intent.putExtra("SYS", systolic);
        intent.putExtra("DIA", diastolic);
        intent.putExtra("PR", pulse);
        setResult(RESULT_OK, intent);
        finish();
    }
		
	private void saveBloodPressure(){
		// Request 2011 stores the reading under iSJLX 2, iSBLX 74 and iXM 1, with no time field.
		String method = "method=2011&iSJLX=2&iSBLX=74" + "&iXM=1" + "&guid=" + getGUID()
    			+ "&SYS=" + pressureInfos.getSYS() + "&DIA=" + pressureInfos.getDIA()
    			+ "&PR=" + pressureInfos.getPR();
		SFAccessQueue.getInstance().setOnJsonCall(context, method, "", true, true, new ISFDataListener() {
			@Override
            public void onSuccess(Object data) {
                handleSaveResult((JSONObject)data);		
            }
            
			public void handleSaveResult(JSONObject result) {   
				// Any reply that reaches onSuccess counts as saved. With hasData the values return
				// at once; otherwise the grade request follows, and the screen closes only after
				// that reply.
				isSaved = true;
            	if(hasData){	
            		finishWithResult();
            	}else{
            		toast(R.string.Save_Success);
            		savePressureGrade();
            	}
            }
            
            @Override
            public void onFailure(int error, String message) {
                toast(message);
            }
        });
	}
	
	private void savePressureGrade(){
    	String method = "";
    	String data = "";
		// AGE is derived from the stored birthDay, and CSRQ sends the same text, empty if none is
		// stored.
		data += "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")); 
		// khxb falls back to 0 when it is not stored.
		data += "&KHXB=" + shareUtil.getIntValue("khxb", 0);
		data += "&CSRQ=" + shareUtil.getStringValue("birthDay", "");
		method = "method=3315&iPGLB=4&guid=" + getGUID()	+ data
				+ "&SYS=" + pressureInfos.getSYS() + "&DIA=" + pressureInfos.getDIA()
    			+ "&PR=" + pressureInfos.getPR();
        SFAccessQueue.getInstance().setOnJsonCall(context, method, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object data) {
                handlePgResult((JSONObject)data);		
            }
    
            // PG4 is added only when Result is true, and the screen finishes either way. A reply
            // missing Result, or Value when Result is true, shows an error; the screen stays open.
            // This path returns neither IsRefresh nor the readings.
            public void handlePgResult(JSONObject result) {   
            	Intent intent = getIntent();
            	try{
                    if (result.getBoolean("Result")) {
                    	int pgrade = result.getInt("Value");
                    	intent.putExtra("PG4", pgrade);
                    }
               
    				setResult(RESULT_OK, intent);			
    				finish();
            	}catch(JSONException e){
            		e.printStackTrace();
            		toast(R.string.Deal_Error);
            	}
            }
            
            @Override
            public void onFailure(int error, String message) {
                // A failed grade request leaves the screen open, although the blood pressure has
                // already been saved.
                toast(message);
            }
        });
    }
	
	
	/**
	 * Inner class of the activity, so it updates connected, calls bpDevice and sets stateView
	 * directly.
	 */
	class MeasureHandler extends Handler {
		WeakReference activityRef;
		
		MeasureHandler(BPMeasureActivity activity){
			activityRef= new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BPMeasureActivity ac = (BPMeasureActivity) activityRef.get();
			switch(msg.what){
				// On connect, asks the reader for a reading when one exists and shows the
				// connected prompt.
				case SFBLETools.SFBLE_GATT_CONNECTED: // connected
					connected = true;
					if (bpDevice != null) {
						bpDevice.getBloodPressureInfo();
					}
					stateView.setText("设备连接成功，点击开始测量");
					break;
				case SFBLETools.SFBLE_GATT_DISCONNECTED: // disconnected
					// Clearing connected makes the next onResume reconnect.
					connected = false;
					stateView.setText(R.string.Device_DisConnect);
					break;
			}
		}
	}
	
	private ISFBLEBPDataCallBack dataCallback = new ISFBLEBPDataCallBack() {
	    
	    @Override
	    public void onGetBPInfo(SFBLEBPEntity.BloodPressureInfos bpInfos) {
	    	pressureInfos = bpInfos;
	    	// A null reading is ignored: the earlier values stay and nothing is saved.
	    	if(pressureInfos != null){
	    		systolic = pressureInfos.getSYS();
	    		diastolic = pressureInfos.getDIA();
	    		pulse = pressureInfos.getPR();
	    		saveBloodPressure();
	    	}
	    }
	};
}
