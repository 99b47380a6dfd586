/*
 * Records a GPS-tracked walk or run on a Baidu map and stores it as a workout with waypoints. GPS
 * fixes from the location listener feed the map and distance, pace, calorie and ascent totals,
 * each fix is written to the database, and a compact trace is appended for upload. A pre-start
 * countdown creates the workout row and starts recording. Pause, resume, kilometre milestones and
 * stop queue asset audio clips that are played one after another. After stop, the activity closes
 * only when the stop audio has ended and the local save or cloud upload has finished, in whichever
 * order these happen.
 */
package wxga.lanroren.cn.modules.walk;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Screen state moves from waiting for a first fix, to a countdown, to recording or paused, to
 * stopped and saving; recordState and saveStatus together decide what back, stop and audio
 * completion do.
 */
public class WalkTrackForGPSActivity extends BaseActivity{
    private LinearLayout locationLayout,runningLayout;
    private TextView gpsStateText,runDescText, distanceText,paceText,consumeText;
    private Button okButton,pauseButton,startButton;
    private Chronometer chronometer;
    private long startTime,pausedElapsed,endTime;
    /**
     * Starts idle (-1); set to 3 while recording, 1 while paused, and back to -1 on stop.
     */
    private int recordState = -1;
    private final int recordingValue=3,savedStatus=2,idleValue=-1;
    /**
     * pacePerKm, fastestSplit and slowestSplit are in seconds per kilometre; lastRecordState holds
     * recordState as of the previous stored fix, so time is counted only between two fixes that
     * were both taken while recording.
     */
    private int pacePerKm=0,fastestSplit=0,slowestSplit=0,lastRecordState=-1;
    private double calories;
    /**
     * Reused for each two-point track segment; it is cleared before every segment is drawn.
     */
    private List<LatLng> trackPoints = new ArrayList<LatLng>();
    private HashMap<String, String> workoutInfo = null;
    /**
     * Grows by one "state,secondsSinceStart,lat,lng,altitude;" record per stored fix and is sent
     * whole on upload.
     */
    private String uploadData="";
    private int totalSeconds =0, splitSeconds=0, lastSplitSeconds=0,totalDistance=0,totalAscent=0; //单位米
    private float heightCm,weightKg;//身高，体重
    /**
     * Metres between the previous and current fix; it is reset to 0 for each fix, so paused fixes
     * are stored with zero distance.
     */
    private double segmentDistance=0.0;
    /**
     * Running double sums, so sub-metre segments and rises are not lost when the int totals are
     * truncated.
     */
    private double exactDistance=0.0,exactAscent=0.0;
    private StartCountdown startCountdown;
    private int completedKm = 0;         // 1...N
    /**
     * Milestone thresholds in metres; each is set to 0 after its announcement so it plays only
     * once.
     */
    private int halfMarathonMeters = 21097;
    private int marathonMeters = 42195;
    /**
     * Asset paths of the clips to play in order; audioIndex is the clip that is playing now.
     */
    private List<String> audioQueue = null;
    private int audioIndex = 0;
    private String address="";
    /**
     * 0 while nothing is being saved, 1 once saving has begun, and savedStatus (2) after the local
     * save and the upload choice have both been handled.
     */
    private int saveStatus=0;
    /**
     * Set when the stop audio ends before saving is done, so that the save or upload callback then
     * closes the screen.
     */
    private boolean finishPending=false;
    //百度地图
    private MapView mapView;
    private BaiduMap baiduMap;
    private int workoutId;
    private LocationManager locationManager;  
    /**
     * The fix that clears this flag only reveals the start button; no fix is recorded until a
     * later one arrives.
     */
    boolean firstFix=true;
    /**
     * Only updated while a workout is recording or paused, so it stays null if no fix arrived
     * after the start; stopping then deletes the empty workout.
     */
    private Location lastLocation;
    private View countdownView;
    private TextView countdownText;
    private MediaPlayer mediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK has to be initialised before setContentView inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_walktrackforgps);
        //状态栏透明处理
        if(StatusBarUtil.getSysType(WalkTrackForGPSActivity.this)!=0)
            StatusBarUtil.transparencyBar(WalkTrackForGPSActivity.this, findViewById(R.id.relTitleLay), true);
        //获得个人资料
        ShareUtil modifyShareHelper = new ShareUtil(this,"WXGAhealth");
        // Height in centimetres and weight in kilograms default to 170 and 65 when no profile
        // value is stored; the calorie estimate uses both.
        heightCm=modifyShareHelper.getFloatValue("height",170);
        weightKg=modifyShareHelper.getFloatValue("weight",65);
        initViews();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = createCriteria();
        locationManager.getBestProvider(criteria, true);
        // Location updates come from the GPS provider only, with no minimum interval and a 10 m
        // minimum distance between fixes.
        registerGpsListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the user is asked again after returning from the settings
        // screen without enabling GPS.
        checkGpsEnabled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterGpsListeners();
        releasePlayer();
        // Cancelling the countdown stops onFinish from creating a workout after the screen has
        // been destroyed.
        if (startCountdown!=null) startCountdown.cancel();
        mapView.onDestroy();
    }

    private void initViews(){
        ((ImageView)findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.txtTitle)).setText(R.string.Track);
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        locationLayout=(LinearLayout)findViewById(R.id.lLayoutLocation);
        runningLayout=(LinearLayout)findViewById(R.id.lLayoutRuning);
        gpsStateText=(TextView)findViewById(R.id.txtGPSState);
        runDescText=(TextView)findViewById(R.id.txtRunDes);
        distanceText=(TextView)findViewById(R.id.txtDistance);
        paceText=(TextView)findViewById(R.id.txtPace);
        consumeText=(TextView)findViewById(R.id.txtConsume);
        ((Button)findViewById(R.id.btnRunCancle)).setOnClickListener(clickListener);
        okButton=(Button) findViewById(R.id.btnRunOK);okButton.setOnClickListener(clickListener);
        pauseButton=(Button) findViewById(R.id.btnPause);pauseButton.setOnClickListener(clickListener);
        startButton=(Button) findViewById(R.id.btnStart);startButton.setOnClickListener(clickListener);
        ((Button)findViewById(R.id.btnStop)).setOnClickListener(clickListener);
        chronometer=(Chronometer)findViewById(R.id.chronometer);
        // The countdown popup is inflated once here and shown through DialogUtil each time the
        // start button is pressed.
        countdownView= LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_reciprocal,null);
        countdownText=(TextView)countdownView.findViewById(R.id.txtReciprocal);
    }
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId()==R.id.imgBack){
                confirmStop();
            }else if (view.getId()==R.id.btnRunCancle){//取消
                finish();
            }else if (view.getId()==R.id.btnRunOK){//开始跑
                locationLayout.setVisibility(View.GONE);runningLayout.setVisibility(View.VISIBLE);
                DialogUtil.showFragment(countdownView);
                // 4000 ms with 1000 ms ticks, so the popup counts down in whole seconds before
                // recording begins.
                startCountdown=new StartCountdown(4000,1000);
                startCountdown.start();
            }else if (view.getId()==R.id.btnPause){//暂停
                startButton.setVisibility(View.VISIBLE);pauseButton.setVisibility(View.GONE);
                onRecordPause();
                // Each button replaces the whole audio queue and restarts it at index 0;
                // playAudioQueue releases the previous player, so any clip already playing is cut
                // off.
                audioIndex = 0;
                audioQueue = new ArrayList<String>();
                audioQueue.add("audiofemale/pause.mp3");
                playAudioQueue();
            }else if (view.getId()==R.id.btnStart){//继续
                startButton.setVisibility(View.GONE);pauseButton.setVisibility(View.VISIBLE);
                onRecordStart();
                audioIndex = 0;
                audioQueue = new ArrayList<String>();
                audioQueue.add("audiofemale/goon.mp3");
                playAudioQueue();
            }else if (view.getId()==R.id.btnStop){//停止
                confirmStop();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no key repeat goes through the same stop confirmation as the stop button and
        // is always consumed.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            confirmStop();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /** 创建Criteria对象 */
    private Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//对位置精度的要求
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
    /** 注册GPS监听事件，监听位置、状态改变事件 */
    private void registerGpsListeners() {
        // Both listeners are removed in onDestroy through unregisterGpsListeners.
        locationManager.addGpsStatusListener(this.gpsStatusListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, this.locationListener);
    }

    /** 移除GPS监听事件 */
    private void unregisterGpsListeners() {
        locationManager.removeUpdates(locationListener);
        locationManager.removeGpsStatusListener(this.gpsStatusListener);
    }
    private void confirmStop(){//退出
        // Idle and not mid-save (never started, or already saved) simply closes the screen.
        // Recording or paused with nothing saved asks for confirmation. Any other state, such as
        // idle while saveStatus is 1, ignores the request until the save completes.
        if (recordState==idleValue&&saveStatus!=1){
            finish();
        }else if (recordState!=idleValue&&saveStatus==0){
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher,"提示","确定结束本次运动？",
                    false,true,true,new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Stopping first makes recordState idle; the stop clip's completion
                            // handler relies on this to finish or set finishPending.
                            onRecordStop();
                            if (lastLocation!=null) {
                                audioIndex = 0;
                                audioQueue =new ArrayList<>();
                                audioQueue.add("audiofemale/stop.mp3");
                                playAudioQueue();
                                finishWorkout();
                            }else {
                                // No fix was stored after the start, so the empty workout row is
                                // removed instead of being saved.
                                DataHelper.deleteWorkout(WalkTrackForGPSActivity.this, workoutId);
                                finish();
                            }
                        }
                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }
    /**
     * Expects lastLocation to be non-null and is only called while recording between two recording
     * fixes. It adds the segment to the totals, raises milestone announcements and refreshes the
     * distance, pace, calorie and ascent figures.
     */
    private void updateTrack(Location currentLocation){

        segmentDistance = WalkUtil.getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude());
        //总数据
        exactDistance += segmentDistance;
        totalDistance = (int) exactDistance;
        // Displays kilometres to three decimals, e.g. 2345 m shows as 2.345.
        distanceText.setText(String.format("%.3f", totalDistance / 1000.0));

        try {
            // completedKm goes up by at most one per fix, so a jump across several kilometres is
            // announced over the following fixes.
            if (totalDistance / 1000 > completedKm) {
                completedKm++;

            /* Say distance run every 1km, unless it is 100km
             * when it will produce too long segments. */
                if (completedKm < 100) {
                    // The clip list is built from splitSeconds and lastSplitSeconds before they
                    // are updated below, so it compares this kilometre with the previous one.
                    queueKilometreAudio();
                    playAudioQueue();
                }

                /*每公里更新一次分段用时 */
                if (fastestSplit==0){
                    fastestSplit=splitSeconds;
                }else if (splitSeconds<fastestSplit){
                    fastestSplit=splitSeconds;
                }
                if (splitSeconds>slowestSplit) slowestSplit=splitSeconds;
                lastSplitSeconds = splitSeconds;
                splitSeconds = 0;
            } else if (totalDistance >= halfMarathonMeters && halfMarathonMeters != 0) {
                audioIndex = 0;
                audioQueue = new ArrayList<String>();
                audioQueue.add("audiofemale/halfmarathon.mp3");
                audioQueue.add("audiofemale/totalduration.mp3");
                queueDurationAudio(totalSeconds);
                playAudioQueue();
                halfMarathonMeters = 0;
            } else if (totalDistance >= marathonMeters && marathonMeters != 0) {
                audioIndex = 0;
                audioQueue = new ArrayList<String>();
                audioQueue.add("audiofemale/marathon.mp3");
                audioQueue.add("audiofemale/totalduration.mp3");
                queueDurationAudio(totalSeconds);
                playAudioQueue();
                marathonMeters = 0;
            }
        }catch (Exception e){
            showMessage("组织语音播报出现异常！");
        }
        try {

            if (totalDistance > 0) {
                // Seconds per kilometre over the whole workout, e.g. 600 s over 2000 m gives 300,
                // shown as minutes and seconds.
                pacePerKm = (int) (totalSeconds / (totalDistance / 1000.0));
                // Distance divided by the step length from height gives a step count, which is
                // multiplied by the per-step calorie from height and weight.
                calories=totalDistance/ WalkUtil.computeStepLength(heightCm)*WalkUtil.computeStepCalorie(heightCm,weightKg);
                consumeText.setText(String.format("%.1f",calories));
            }

            paceText.setText(SFDateUtil.formatMinAndSec(pacePerKm));

            // Only rises between consecutive recording fixes that both have an altitude are
            // summed; descents are ignored.
            if (currentLocation.hasAltitude() && lastLocation.hasAltitude() && lastLocation.getAltitude() < currentLocation.getAltitude()) {
                exactAscent += (currentLocation.getAltitude() - lastLocation.getAltitude());
                totalAscent = (int) exactAscent;
            }
        } catch (Exception e) {
            showMessage("更新UI数据出现异常！");
        }

    }

    /**
     * Replaces the queue with the announcement for the kilometre just completed. Kilometres 5 and
     * 10 get their own framing clips around the total time. Other kilometres say the distance and
     * total time and, from the second kilometre on, this kilometre's time. That time is followed
     * by one clip when it is slower than the previous kilometre and another when it is not.
     */
    private void queueKilometreAudio() {
        audioIndex = 0;
        audioQueue = new ArrayList<String>();
        if (completedKm == 5) {
            audioQueue.add("audiofemale/five0.mp3");
            queueDurationAudio(totalSeconds);
            audioQueue.add("audiofemale/five1.mp3");
        } else if (completedKm == 10) {
            audioQueue.add("audiofemale/ten0.mp3");
            queueDurationAudio(totalSeconds);
            audioQueue.add("audiofemale/ten1.mp3");
        } else {
            audioQueue.add("audiofemale/distance.mp3");
            queueNumberAudio(completedKm);
            audioQueue.add("audiofemale/kilometre.mp3");
            audioQueue.add("audiofemale/duration.mp3");
            queueDurationAudio(totalSeconds);
            if (completedKm > 1) {
                audioQueue.add("audiofemale/lastkilometre.mp3");
                queueDurationAudio(splitSeconds);
                if (lastSplitSeconds < splitSeconds) {
                    audioQueue.add("audiofemale/refuel.mp3");
                } else {
                    audioQueue.add("audiofemale/keepup.mp3");
                }
            }
        }
    }
    /**
     * Appends clips to the current queue. Up to 60 s is read as seconds. Up to 3600 s is read as
     * minutes and seconds, so 3600 is 60 minutes 0 seconds. Longer times are read as hours,
     * minutes and seconds, e.g. 3725 is 1 hour 2 minutes 5 seconds.
     */
    private void queueDurationAudio(int durationSecs) {
        if (durationSecs <= 60) {
            queueNumberAudio(durationSecs);
            audioQueue.add("audiofemale/second.mp3");
        } else if (durationSecs <= 3600) {
            queueNumberAudio(durationSecs/60);
            audioQueue.add("audiofemale/minute.mp3");
            queueNumberAudio(durationSecs%60);
            audioQueue.add("audiofemale/second.mp3");
        } else if (durationSecs > 3600) {
            queueNumberAudio(durationSecs / 3600);
            audioQueue.add("audiofemale/hour.mp3");
            queueNumberAudio((durationSecs%3600)/60);
            audioQueue.add("audiofemale/minute.mp3");
            queueNumberAudio(durationSecs%60);
            audioQueue.add("audiofemale/second.mp3");
        }
    }
    /**
     * Builds a number from digit clips and a "10" clip: 7 is one clip, 47 is 4, 10, 7, and 20 is
     * 2, 10 with the zero units left out.
     */
    private void queueNumberAudio(int number)
    {
        if (number < 10) {
            audioQueue.add("audiofemale/" + String.valueOf(number) + ".mp3");
        } else if (number >= 10) {
            audioQueue.add("audiofemale/" + String.valueOf(number / 10) + ".mp3");
            audioQueue.add("audiofemale/10.mp3");
            number=number%10;
            if (number != 0) {
                audioQueue.add("audiofemale/" + String.valueOf(number) + ".mp3");
            }
        }
    }
    /**
     * Plays audioQueue[audioIndex] from the app assets and chains itself from the completion
     * listener until the last clip. Audio is prepared asynchronously and started in onPrepared, so
     * the listeners set after prepareAsync are in place before playback.
     */
    private void playAudioQueue() {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            try {
                AssetFileDescriptor afd=this.getAssets().openFd(audioQueue.get(audioIndex));
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Moves on to the next clip while any remain; this recursive call releases the
                    // player that just finished.
                    if (audioQueue.size()-1>audioIndex){
                        audioIndex++;
                        playAudioQueue();
                    }
                    // After a stop, the end of the clip closes the screen when the save is already
                    // done; otherwise finishPending asks the save or upload callback to close it.
                    if (recordState==idleValue){
                        if (saveStatus==savedStatus)
                            finish();
                        else finishPending=true;
                    }

                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not call the
                    // completion listener and the rest of the queue is not played.
                    return true;
                }
            });

    }

    /**
     * Sets saveStatus to 1 so that back and stop are ignored while saving. On success the user
     * chooses to upload or to skip it, and both paths end with saveStatus set to savedStatus. On
     * failure, confirming removes the workout and its waypoints and closes the screen.
     */
    private void finishWorkout() {
        saveStatus=1;
        if (saveLocally()){
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "本地数据保存成功！是否同步云端？",
                    false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            uploadWorkout();
                        }
                        @Override
                        public void onNegativeClick() {
                            saveStatus=savedStatus;
                            if (finishPending) finish();
                        }
                    });
        }else {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", "本次运动保存失败!", false,
                    true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            DataHelper.deleteWorkout(WalkTrackForGPSActivity.this, workoutId);
                            DataHelper.deleteWayPoint(WalkTrackForGPSActivity.this, workoutId);
                            finish();
                        }
                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }
    private boolean saveLocally() {
        // The end time is the last fix's timestamp converted from milliseconds to epoch seconds,
        // matching startTime's unit.
        endTime = lastLocation.getTime()/1000;
        return DataHelper.UpdateWorkout(this, workoutId, startTime, endTime, totalSeconds, totalDistance,
                fastestSplit,slowestSplit,totalAscent,calories,address);
    }

    /**
     * Sends the totals and the accumulated waypoint trace as one request string. Both success and
     * failure remove the progress dialog, mark the workout saved and close the screen if the stop
     * audio has already ended.
     */
    private void uploadWorkout() {
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, "正在同步中...");
        String url="method=3072" +
                "&iSBLX=50" +
                "&dtCLSJ=" + SFDateUtil.SecondsToTime((int)startTime, "yyyy-MM-dd HH:mm:ss") +
                "&dtJSSJ=" + SFDateUtil.SecondsToTime((int)endTime, "yyyy-MM-dd HH:mm:ss") +
                "&sYDDZ=" + address +
                "&iYDSJ=" + totalSeconds +
                "&iYDJL=" + totalDistance +
                "&iLJPS=" + totalAscent +
                "&dblRLXH=" + calories +
                "&iZKPS=" + fastestSplit +
                "&iZMPS=" + slowestSplit +
                "&asDATA=" + uploadData+
                "&guid="+getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(WalkTrackForGPSActivity.this, url, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object result) {
                handleUploadResult((JSONObject) result);
            }

            public void handleUploadResult(JSONObject result) {
                DialogUtil.removeDialog(WalkTrackForGPSActivity.this);
                toast("上传成功！");
                saveStatus=savedStatus;
                if (finishPending) finish();
            }

            @Override
            public void onFailure(int errorNo, String errMessage) {
                DialogUtil.removeDialog(WalkTrackForGPSActivity.this);
                toast(errMessage);
                saveStatus=savedStatus;
                if (finishPending) finish();
            }
        });
    }
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws one 10-pixel blue segment from the previous fix to this one, converting both ends to
     * Baidu coordinates; each call adds a separate overlay.
     */
    public void addCustomElements(Location mLocation) {
        trackPoints.clear();
        trackPoints.add(WalkUtil.GPStoBaidu(new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())));
        trackPoints.add(WalkUtil.GPStoBaidu(new LatLng(mLocation.getLatitude(),mLocation.getLongitude())));
        //创建OverlayOptions属性
        PolylineOptions polyline = new PolylineOptions()
                .width(10)
                .color(0xFF0793F5)
                .points(trackPoints);
        //在地图上绘制折线
        baiduMap.addOverlay(polyline);
    }
    /** 检查GPS是否打开 */
    private void checkGpsEnabled() {
        // Called on resume and whenever the GPS provider is disabled; the dialog offers the system
        // location settings screen.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher,"提示","此功能需要开启GPS并在户外使用！",
                    true,true,true,new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent,0); //此为设置完成后返回到获取界面
                        }
                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }
    /**
     * Setting the base back by the paused time makes the chronometer continue from where it
     * stopped instead of restarting at zero. It only drives the on-screen clock; totalSeconds is
     * counted from fix timestamps.
     */
    public void onRecordStart() {
        // Adjust base to take notice of any pauses
        chronometer.setBase(SystemClock.elapsedRealtime() - pausedElapsed);
        chronometer.start();
        recordState = recordingValue;
    }

    public void onRecordPause() {
        chronometer.stop();
        // Saves how long the chronometer had run so that onRecordStart can restore it.
        pausedElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
        recordState = 1;
    }

    public void onRecordStop() {
        // Clears the paused time so that any later start counts from zero.
        pausedElapsed = 0;
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();
        recordState = idleValue;
    }
    private void showMessage(String text) {
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示",text,
                false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * GPS状态变更监听事件
     */
    GpsStatus.Listener gpsStatusListener= new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int status) {
            // Every status event is received but none of them changes any state.
            switch (status) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
            }

        }
    };

    /** 地理位置get */
    LocationListener locationListener = new LocationListener() {

        /** 定位信息改变 */
        @Override
        public void onLocationChanged(Location location) {
            // Every fix recentres the map at zoom 18 and moves the location marker with a fixed 50
            // m accuracy. It is recorded only after the first fix and while a workout is recording
            // or paused.
            if (location != null && mapView != null) {
                    LatLng myLatLng=WalkUtil.GPStoBaidu(new LatLng(location.getLatitude(), location.getLongitude()));
                    //设置更新位置
                MyLocationData locData = new MyLocationData.Builder().accuracy(50)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(location.getBearing()).latitude(myLatLng.latitude)
                            .longitude(myLatLng.longitude).build();
                    baiduMap.setMyLocationData(locData);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(myLatLng).zoom(18.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                //第一次定位成功时只显示开始按钮，之后才开始计算
                    if (firstFix){
                        firstFix=false;
                        gpsStateText.setText("定位成功");runDescText.setVisibility(View.VISIBLE);okButton.setVisibility(View.VISIBLE);
                    }else if (recordState!=idleValue){
                        int timeDiff=0;
                        segmentDistance=0;
                        if (lastLocation!=null) {
                            // 获得运动用时
                            try {
                                // Converts the millisecond gap between fixes into whole seconds.
                                timeDiff = (int) (location.getTime() - lastLocation.getTime()) / 1000;
                                addCustomElements(location);
                            } catch (Exception e) {
                                showMessage("画轨迹出现异常！");
                            }
                            // Time and distance count only when both this fix and the previous one
                            // were taken while recording. The first fix after resuming therefore
                            // adds neither the paused span nor the distance covered while paused.
                            if (recordState==recordingValue&&lastRecordState==recordingValue) {
                                totalSeconds += timeDiff;
                                splitSeconds += timeDiff;
                                updateTrack(location);
                            }
                        }
                        //不管运动状态，都存入数据库
                        DataHelper.AddWayPoint(WalkTrackForGPSActivity.this, workoutId, myLatLng.latitude, myLatLng.longitude,
                                location.getTime() / 1000, segmentDistance, (int) location.getAltitude(),recordState);
                        //构建上传服务器数据
                        try{
                            // The time field is seconds since startTime, e.g. a fix 95 s after the
                            // countdown ended gives 95.
                            uploadData+=recordState+","+String.valueOf(location.getTime()/1000-startTime)+","
                                    + myLatLng.latitude+","+myLatLng.longitude+","+
                                    String.valueOf((int)location.getAltitude())+";";
                        }catch (Exception e){
                            showMessage("构建上传服务器数据出现异常！");
                        }
                        // Both are updated after storing, so the next fix measures from this one
                        // and compares against this state.
                        lastLocation = location;
                        lastRecordState=recordState;
                    }
            }else {
                gpsStateText.setText("定位失败");
            }

        }

        /** provider状态变化 */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /** provider可用 */
        @Override
        public void onProviderEnabled(String provider) {
        }

        /** provider不可用 */
        @Override
        public void onProviderDisabled(String provider) {
            // Losing GPS during use shows the enable-GPS prompt again.
            checkGpsEnabled();
        }
    };
    /**
     * Drives the pre-start countdown popup; when it ends the workout row is created and recording
     * begins.
     */
    private class StartCountdown extends CountDownTimer{
        StartCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; integer division gives 3, 2, 1 across the 4000 ms run.
            countdownText.setText(String.valueOf(millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            DialogUtil.removeDialog(countdownView);
            // startTime is in epoch seconds, which is the unit the waypoint trace and endTime also
            // use.
            startTime = System.currentTimeMillis() / 1000;
            workoutId = (int) DataHelper.AddWorkout(WalkTrackForGPSActivity.this, startTime, 0, 0, 0,0,
                            0,0,0, "");
            // Recording and the start clip only begin when the database insert returned a positive
            // id.
            if (workoutId > 0) {
                onRecordStart();
                audioIndex = 0;
                audioQueue = new ArrayList<String>();
                audioQueue.add("audiofemale/start.mp3");
                playAudioQueue();
            }
            // 如果记录的数量超过100条，只保留前100
            List<HashMap<String, String>> workouts = DataHelper.getAllWorkouts(WalkTrackForGPSActivity.this);
            assert workouts != null;
            int nWorkout = workouts.size();
            // Once there are more than 100 workouts, the last one in the list returned by
            // DataHelper is deleted together with its waypoints, one workout per start.
            if (nWorkout > 100) {
                DataHelper.deleteWorkout(WalkTrackForGPSActivity.this,Integer.parseInt(workouts.get(nWorkout-1).get("id")));
                DataHelper.deleteWayPoint(WalkTrackForGPSActivity.this,Integer.parseInt(workouts.get(nWorkout-1).get("id")));
            }
        }
    }
}
