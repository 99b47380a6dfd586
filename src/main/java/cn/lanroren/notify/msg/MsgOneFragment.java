/*
 * Shows one message's title and content from its arguments and, when the message carries an
 * action, a button that opens a related screen. CommonUtil.parseQueryString turns the action text
 * into key-value pairs. The act key picks the button label in applyAction and the launch target in
 * the click listener, and the other keys supply that screen's extras. Both places test the same
 * act values, so a new action needs a label case and a launch case. The tjbg case also passes the
 * guid saved in the SFNotify preferences to CommonUtil.DisposeURLParam.
 */
package cn.lanroren.notify.msg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.lanroren.notify.R;
import cn.lanroren.notify.base.BaseFragment;
import cn.lanroren.notify.util.CommonUtil;
import cn.lanroren.notify.util.Notify_Constants;

import java.util.Hashtable;

/**
 * 消息阅读
 */
public class MsgOneFragment extends BaseFragment {

    private TextView titleView;
    private TextView contentView;
    private Button actionButton;

    /**
     * Empty when the message had no action text, and still null when the parsed text had no act
     * key. Either way the button is hidden and a click matches no branch.
     */
    private String action;
    /**
     * Kept after applyAction so the click listener can read ids such as tjid, pgid, wtid or hfid.
     */
    private Hashtable<String,String> params;

    /**
     * Filled in onCreateView and read only for the guid in the tjbg case.
     */
    SharedPreferences prefs = null;

    /**
     * The three strings travel in the arguments Bundle, so the system can restore them when it
     * recreates the fragment.
     */
    public static MsgOneFragment newInstance(String title,String content,String action) {
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("content",content);
        args.putString("action",action);

        MsgOneFragment fragment = new MsgOneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msgone, container, false);

        titleView = (TextView) view.findViewById(R.id.txtTitle);
        contentView = (TextView) view.findViewById(R.id.txtContent);
        titleView.setText(getArguments().getString("title"));
        contentView.setText(getArguments().getString("content"));

        actionButton = (Button) view.findViewById(R.id.btnOpe);
        actionButton.setOnClickListener(actionClickListener);
        prefs = getActivity().getSharedPreferences("SFNotify", Context.MODE_PRIVATE);
        // Runs after actionButton is looked up, because it may hide or relabel the button.
        applyAction(getArguments().getString("action"));

        return view;
    }


    private void applyAction(String queryString){
        if(TextUtils.isEmpty(queryString)) {
            action = "";
            actionButton.setVisibility(View.GONE);
            return;
        }
        params = CommonUtil.parseQueryString(queryString);
        // With no act key the button is hidden, as it is for unknown act values.
        if((params==null) || (!params.containsKey("act"))) {
            actionButton.setVisibility(View.GONE);
        } else {
            // A Hashtable holds no null values, so once act is present, action is non-null and the
            // equals call in the cjfa branch cannot fail.
            action = params.get("act");
            if ("tjbg".equals(action)) {
                actionButton.setText(R.string.Message_BodyCheck);
            } else if ("bioagepg".equals(action)) {
                actionButton.setText(R.string.Bioage_Report);
            } else if (action.equals("cjfa")) {
                // lx 21 selects the exercise label and any other or missing value the diet label.
                if ("21".equals(params.get("lx"))) {
                    actionButton.setText(R.string.Recommnad_Exercise);
                } else {
                    actionButton.setText(R.string.Recommnad_Diet);
                }
            } else if ("q_a".equals(action)) {
                actionButton.setText(R.string.QA);
            } else if ("dvg".equals(action)) {
                actionButton.setText(R.string.RC_Report);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads action and params left by applyAction. An act value with no branch here does nothing,
     * since the button is hidden for it.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("tjbg".equals(action)) {        //查看体检
                Intent intentTXReport = new Intent();
                intentTXReport.setAction(Notify_Constants.BridgeWebView);
                intentTXReport.putExtra("url",
                        CommonUtil.DisposeURLParam("url=~/MT/HF/BodyCheckDetail.aspx&param=TJID=" + params.get("tjid"),
                                prefs.getString("guid","")));
                intentTXReport.putExtra("PageTitle",1);
                getActivity().startActivity(intentTXReport);
            } else if ("bioagepg".equals(action)) {   //查看生物年龄报告
                Intent intentTXReport = new Intent();
                intentTXReport.setAction(Notify_Constants.BioAgeReport);
                intentTXReport.putExtra("PGID",params.get("pgid"));
                getActivity().startActivity(intentTXReport);
            } else if ("cjfa".equals(action)) {     //执行干预方案
                if ("21".equals(params.get("lx"))) {      //运动
                    Intent ExerciseIntent = new Intent();
                    ExerciseIntent.setAction(Notify_Constants.ExerciseRecommand);
                    // The same cjrq value goes out under a different extra key for each target
                    // screen: YDRQ for exercise and dtCJRQ for diet.
                    ExerciseIntent.putExtra("YDRQ",params.get("cjrq"));

                    getActivity().startActivity(ExerciseIntent);

                } else {                                              //饮食
                    Intent intentDPG = new Intent();
                    intentDPG.setAction(Notify_Constants.DietRecommand);
                    intentDPG.putExtra("dtCJRQ",params.get("cjrq"));

                    getActivity().startActivity(intentDPG);
                }
            } else if ("q_a".equals(action)) {        // 我的会诊
                Intent intentCDoctor = new Intent();
                intentCDoctor.setAction(Notify_Constants.Doctor_QA);
                // wtid and wtzt must both be present and numeric; otherwise Integer.parseInt
                // throws NumberFormatException.
                intentCDoctor.putExtra("WTID", Integer.parseInt(params.get("wtid")));
                intentCDoctor.putExtra("WTZT", Integer.parseInt(params.get("wtzt")));
                getActivity().startActivity(intentCDoctor);
            } else if ("dvg".equals(action)) {     //查看会诊报告
                Intent intentDvg = new Intent();
                intentDvg.setAction(Notify_Constants.Doctor_HF_Content);
                intentDvg.putExtra("sHFID", params.get("hfid"));
                getActivity().startActivity(intentDvg);
            }
        }
    };
}
