/*
 * Shows a running summary screen and starts runs. On each resume it fills four stats from today's
 * last workout in the local database, or puts zero placeholders when there is none. It passes the
 * shown strings on to the hosting MainActivity, loads the user's photo with Glide, and asks the
 * server for today's ranking to show the user's own rank. The run button opens GPS tracking, which
 * on Android M and later goes through a runtime permission check. The ranking row opens the
 * today-rank screen. onCreate must run before the views are built, because the click handlers and
 * loaders use activity and shareUtil.
 */
package wxga.lanroren.cn.modules;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.MainActivity;
import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.modules.walk.WalkTodayRankActivity;
import wxga.lanroren.cn.modules.walk.WalkTrackForGPSActivity;
import wxga.lanroren.cn.modules.walk.WalkUtil;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.ShareUtil;

public class SRunFragment extends Fragment {

    private TextView runButton,sportRankText,sportRankingText;      //圆圈、排行数、排行显示栏
    private TextView runStepText,paceText,calorieText,durationText;  //步数、步配、千卡、时间
    private SFCircleImageView photoImage;                   //图片
    private BaseActivity activity;
    private ShareUtil shareUtil;                            //申明sharedpreference
    /**
     * Set asynchronously by loadSportInfo to the whole method 3075 response; it stays null until
     * that call succeeds.
     */
    private JSONObject responseJson=null;
    /**
     * Cleared at the start of each ranking response and set when any row has SELF true; it decides
     * whether the no-record text is shown.
     */
    private boolean bSelf=false;
    private LinearLayout runRankingLayout;


    /**
     * One listener for both the run button and the ranking row, dispatched by view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        /*开始跑步*/
            if(view.getId() == R.id.tvRun){
                // On M and later it navigates at once only when the permission helper returns
                // true; otherwise navigation waits for onRequestPermissionsResult, which uses the
                // same request code 5.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (PermissionsUtil.requestFragmentPermission(activity,SRunFragment.this,5)){
                        activity.gotoActivity(WalkTrackForGPSActivity.class);
                    }
                }else {
                    activity.gotoActivity(WalkTrackForGPSActivity.class);
                }
        /*今日排行*/
            }else if(view.getId() == R.id.llRunRanking){
                Intent intent = new Intent(activity, WalkTodayRankActivity.class);
                // Passes tab index 1 to the rank screen under the extra key iTab.
                intent.putExtra("iTab",1);
                startActivity(intent);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, and because of later casts a MainActivity; any other
        // host fails with ClassCastException.
        activity = (BaseActivity) getActivity();
        // Creates the local tables here so the reads in onResume, which runs after onCreate, find
        // them.
        DataHelper.CreateWayPointTable(activity);
        DataHelper.CreateWorkoutTable(activity);
        // This preference store supplies nickName, name and photo for the ranking text and avatar.
        shareUtil=new ShareUtil(activity,"WXGAhealth");   //个人信息
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_srun, container, false);
        runStepText = (TextView) root.findViewById(R.id.txtRunStep);
        paceText = (TextView) root.findViewById(R.id.tvPace);
        calorieText = (TextView) root.findViewById(R.id.tvRunCalorie);
        runRankingLayout = (LinearLayout) root.findViewById(R.id.llRunRanking);
        runRankingLayout.setOnClickListener(click);
        durationText = (TextView) root.findViewById(R.id.tvRunDuration);
        runButton = (TextView) root.findViewById(R.id.tvRun);  //开始跑步
        runButton.setOnClickListener(click);
        photoImage = (SFCircleImageView) root.findViewById(R.id.imgPhoto);
        sportRankText = (TextView) root.findViewById(R.id.tvSportRank);
        sportRankingText = (TextView) root.findViewById(R.id.tvSportRanking);
        // The sport info request runs once per view creation, unlike the ranking, which reloads on
        // every resume.
        loadSportInfo();
        return root;
    }

    private boolean showTodayLastWorkout()
    {
        boolean showed=false;
        HashMap<String, String> hashMap = DataHelper.getTodayLastWorkout(activity);
        if(hashMap != null)
        {
            // Distance is stored as whole meters; parseInt throws on a missing or non-integer
            // value. For example, 5230 is shown as 5.2 kilometres.
            int distance= Integer.parseInt(hashMap.get("distance"));
            runStepText.setText(String.format("%.1f", ((double)distance/1000)));
            int duration= Integer.parseInt(hashMap.get("duration"));
            // The same distance is parsed again as a double so that kilometres (5230 / 1000 =
            // 5.23) feed the average pace together with the stored duration.
            double distanceMeters= Double.parseDouble(hashMap.get("distance"));
            double pace= WalkUtil.getAvgPace(duration,distanceMeters/1000);
            paceText.setText(SFDateUtil.formatMinAndSec(pace));
            double calorie= Double.parseDouble(hashMap.get("calorie"));
            calorieText.setText(String.format("%.1f",calorie));
            // Once the texts are set, their displayed strings are read back and sent to
            // MainActivity, so the host gets exactly the formatted values.
            durationText.setText(SFDateUtil.secToTime(Integer.parseInt(hashMap.get("duration"))));

            ((MainActivity)activity).setSRunInfo(runStepText.getText().toString(),paceText.getText().toString(),calorieText.getText().toString(),durationText.getText().toString());

            showed=true;
        }
        // A false result tells onResume to write the zero placeholders instead.
        return showed;
    }

    private void loadSportInfo()
    {
        // The request passes only the method number and the user guid; the result goes into
        // responseJson.
        String URL = "method=3075&guid=" + activity.getGUID();
         SFAccessQueue.getInstance().setOnJsonCall(activity, URL, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject)o;
                handleResult(json);
            }
            public void handleResult(JSONObject json){
                responseJson=json;
            }
            @Override
            public void onFailure(int i, String s) {
                // On failure the server message is shown as a toast.
                activity.toast(s);
            }
        });
    }
    private void loadTodayRanking() {
        // Asks for at most 10 rows starting at index 0, limited to today and including the current
        // user.
        String apiString = "method=3124&guid=" + activity.getGUID()+"&iTJXM=13&bOnlyGZKH=false&bIncludeMe=true&bOnlyToday=true&startRowIndex=0&maximumRows=10";
        requestRanking(apiString);
    }

    private void requestRanking(String apiString) {
        SFAccessQueue.getInstance().setOnJsonCall(activity, apiString, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                JSONObject jsonObject = (JSONObject) json;
                handleResult(jsonObject);
            }
            public void handleResult(JSONObject json) {
                try {
                    // Reset on every response so that a rank from an earlier response cannot hide
                    // the no-record text.
                    bSelf=false;
                    // A missing Value key throws JSONException, which shows the Load_Error toast.
                    JSONArray array = json.getJSONArray("Value");
                    if (array.length() == 0) {
                        sportRankText.setText("--");    //今日排名
                        sportRankingText.setText("您今天暂无跑步记录");
                        return ;
                    }
                    if (array.length() > 0) {
                        // The loop does not stop at a match, so if several rows are marked SELF,
                        // the last one sets the texts.
                        for (int i = 0; i < array.length(); i++) {
                            if (array.getJSONObject(i).getBoolean("SELF") == true) {
                                bSelf=true;
                                sportRankText.setText(array.getJSONObject(i).getString("PM"));    //今日排名
                                // The nickname is preferred and the real name is used only when
                                // the nickname is empty; either way the PM value is appended after
                                // No.
                                if (TextUtils.isEmpty(shareUtil.getStringValue("nickName","")))
                                    sportRankingText.setText(shareUtil.getStringValue("name", "") + "获得今日排行榜No." + array.getJSONObject(i).getString("PM"));
                                else sportRankingText.setText(shareUtil.getStringValue("nickName", "") + "获得今日排行榜No." + array.getJSONObject(i).getString("PM"));
                            }
                        }

                        // A non-empty list with no SELF row gets the same placeholders as an empty
                        // list.
                        if(!bSelf)
                        {
                            sportRankText.setText("--");    //今日排名
                            sportRankingText.setText("您今天暂无跑步记录");
                        }
                    }

                } catch (JSONException e) {
                    activity.toast(R.string.Load_Error);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // A failed request shows only the placeholders, with no toast.
                sportRankText.setText("--");    //今日排名
                sportRankingText.setText("您今天暂无跑步记录");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,  @NonNull int[] grantResults) {
        // Opens tracking only when the helper reports the request as granted.
        if (PermissionsUtil.requestPermissionsResult(activity,requestCode,permissions,grantResults,"")){
            activity.gotoActivity(WalkTrackForGPSActivity.class);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that a workout finished on the tracking screen appears on
        // return.
        if(!showTodayLastWorkout())
        {
            // Zero placeholders shown and forwarded when there is no workout today.
            runStepText.setText("0");
            paceText.setText("0.00");
            calorieText.setText("0");
            durationText.setText("00.00");
            ((MainActivity)activity).setSRunInfo(runStepText.getText().toString(),paceText.getText().toString(),calorieText.getText().toString(),durationText.getText().toString());
        }
        // 显示圆形头像
        String photo_url = Constant.Photo_URL+"?id="+shareUtil.getStringValue("photo","");
        // Uses the application context with photo1 as both placeholder and error image; the photo
        // id comes from preferences.
        Glide.with(activity.getApplicationContext()).load(photo_url).placeholder(R.drawable.photo1).error(R.drawable.photo1).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                // The raw SimpleTarget hands over an Object, which is cast to GlideDrawable before
                // it is shown.
                showPhoto((GlideDrawable)o, glideAnimation);
            }

            public void showPhoto(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                photoImage.setImageDrawable(resource);
            }
        });

        // Refreshes today's ranking on every resume.
        loadTodayRanking();
    }


}
