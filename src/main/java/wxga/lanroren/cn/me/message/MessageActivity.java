/*
 * Shows one stored message and turns its parameter string into a single action button. onCreate
 * reads the ChatItem passed in the "ChatItem" extra, fills the time, text and source views, then
 * calls updateActionButton. updateActionButton parses TZCS into queryParams and actType, hides the
 * button or sets its label. The click listener later reads those same two fields to start the
 * matching screen and then closes this one, so updateActionButton must have run before any button
 * click.
 */
package wxga.lanroren.cn.me.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.me.point.PointsDetailActivity;
import wxga.lanroren.cn.me.relation.FriendInfoActivity;
import wxga.lanroren.cn.model.ChatItem;
import wxga.lanroren.cn.modules.vipmovement.VipExerciseActivity;
import wxga.lanroren.cn.util.StatusBarUtil;
import wxga.lanroren.cn.web.BCWebViewActivity;
import wxga.lanroren.cn.web.BridgeWebViewActivity;
import wxga.lanroren.cn.web.WebViewActivity;

public class MessageActivity extends BaseActivity {

    private ChatItem chatItem;

    private Button actionButton;
    /**
     * Value of the "act" key from TZCS, or an empty string when TZCS is empty or has no "act" key;
     * selects both the button label and the click action.
     */
    private String actType;
    /**
     * Parsed TZCS parameters; stays null when TZCS is empty, in which case the button is hidden
     * and the listener never reads it.
     */
    private Hashtable<String, String> queryParams;

    /**
     * Handles both the back image and the action button, branching on actType with the same keys
     * updateActionButton uses for labels.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            } else if (view.getId() == R.id.btnOpe) {
                if ("HYGZ".equals(actType)) {
                    Intent intent = new Intent(MessageActivity.this, FriendInfoActivity.class);
                    intent.putExtra("UID", queryParams.get("UID"));
                    startActivity(intent);
                } else if ("pg".equals(actType)) {

                    Intent intent = new Intent();

                    if (queryParams.containsKey("ljid"))
                        intent.putExtra("LJID", queryParams.get("ljid"));
                    // Only pglb "61" starts a screen, so the implicit action is always the
                    // Assessment prefix followed by "61"; the LJID extra set above is only sent in
                    // that case.
                    if ("61".equals(queryParams.get("pglb"))) {
                        intent.putExtra("PGID", queryParams.get("pgid"));
                        intent.setAction("wxga.lanroren.cn.me.Assessment" + queryParams.get("pglb"));
                        startActivity(intent);
                    }
                } else if ("tjbg".equals(actType)) {
                    Intent intent = new Intent(MessageActivity.this, BCWebViewActivity.class);
                    // The body-check page path gets TJID from the "tjid" parameter, and the
                    // combined string is passed with getGUID() to SFUrlUtil.DisposeURLParam to
                    // build the final url extra.
                    intent.putExtra("url", SFUrlUtil.DisposeURLParam("url=~/MT/HF/BodyCheckDetail.aspx&param=TJID=" + queryParams.get("tjid"), getGUID()));
                    startActivity(intent);
                } else if ("cjfa2".equals(actType)) {
                    Intent intent=null;
                    // lx picks the target: 25 falls in 20..29 and opens VipExerciseActivity, 15
                    // falls in 10..19 and goes to the bridge web view with Constant.SFFA_URL, and
                    // 35 matches neither, so intent stays null and nothing starts.
                    int lx= Integer.parseInt(queryParams.get("lx"));
                    if(lx>=20 && lx<=29)
                        intent = new Intent(MessageActivity.this,VipExerciseActivity.class);

                    if(lx>=10 && lx<=19) {
                        HashMap<String,String> param=new HashMap<String,String>();
                        param.put("url",Constant.SFFA_URL);
                        gotoActivityWithAuth(BridgeWebViewActivity.class,param);
                    }
                    if (intent != null)
                        startActivity(intent);
                } else if ("cjfa".equals(actType)) {
                    startActivity(new Intent(MessageActivity.this, VipExerciseActivity.class));
                } else if ("JFMX".equals(actType)) {
                    gotoActivity(PointsDetailActivity.class);
                } else if (actType.equals("url")) {
                    Intent intent = new Intent(MessageActivity.this, WebViewActivity.class);
                    try {
                        // The stored url is percent-decoded as UTF-8 before processing; if
                        // decoding throws, the activity still starts, just without a url extra.
                        intent.putExtra("url", SFUrlUtil.DisposeURLParam(URLDecoder.decode(queryParams.get("url"), "utf-8"), getGUID()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
                // Runs after every button branch, including one that started nothing, so the
                // message screen always closes on a button press.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        if(StatusBarUtil.getSysType(this) !=0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
        }

        Intent intent = getIntent();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Filled by MessageListActivity's item click; the rest of onCreate and updateActionButton
        // dereference it.
        chatItem = (ChatItem) intent.getSerializableExtra("ChatItem");


        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.Message_Deal);

        ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        TextView txtFrom = (TextView) findViewById(R.id.txtFrom);
        TextView txtTZSJ = (TextView) findViewById(R.id.txtTZSJ);
        TextView txtTZNR = (TextView) findViewById(R.id.txtTZNR);
        actionButton = (Button) findViewById(R.id.btnOpe);
        actionButton.setOnClickListener(clickListener);
        txtTZSJ.setText(chatItem.getTZSJ());

        txtTZNR.setText(chatItem.getTZNR());

        // Only notice type 1 gets the system source label and photo; other types keep whatever the
        // layout defines.
        if (chatItem.getTZLX() == 1) {
            txtFrom.setText(R.string.Message_System);
            imgPhoto.setImageResource(R.drawable.photo_sys);
        }

        // Must come after actionButton is assigned above, because it changes the button's
        // visibility and text.
        updateActionButton();
    }

    // Shows or hides the action button and sets its label from the "act" parameter of TZCS
    private void updateActionButton() {
        // An empty TZCS means no action, so the button is hidden and queryParams is left unparsed.
        if (TextUtils.isEmpty(chatItem.getTZCS())) {
            actType = "";
            actionButton.setVisibility(View.GONE);
            return;
        }
        queryParams = SFStringUtil.parseQueryString(chatItem.getTZCS());
        actType = "";
        if (queryParams != null && queryParams.containsKey("act"))
            actType = queryParams.get("act");
        // "MSG" marks a plain message with no action; any other value makes the button visible
        // before the label is chosen.
        if (actType.equals("MSG")) {
            actionButton.setVisibility(View.GONE);
            return;
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }

        if ("HYGZ".equals(actType))
            actionButton.setText(R.string.Message_Fans);
        else if ("JFMX".equals(actType))
            actionButton.setText(R.string.Message_Point);
        else if ("pg".equals(actType))
            actionButton.setText(R.string.Report_View);
        else if ("tjbg".equals(actType))
            actionButton.setText(R.string.Message_BodyCheck);
        else if (actType.equals("cjfa2")) {
            // A non-empty lx outside 10..29 sets no label, so the button stays visible with its
            // layout text; a missing lx hides it.
            if (!TextUtils.isEmpty(queryParams.get("lx"))) {
                int lx = Integer.parseInt(queryParams.get("lx"));
                if (lx >= 20 && lx <= 29)
                    actionButton.setText("运动方案");
                if (lx >= 10 && lx <= 19)
                    actionButton.setText("膳食方案");
            } else
                actionButton.setVisibility(View.GONE);
        } else if (actType.equals("cjfa")) {
            // Unlike cjfa2, only the exact value "2" shows the button here; any other lx hides it.
            if (!TextUtils.isEmpty(queryParams.get("lx"))) {

                if ("2".equals(queryParams.get("lx")))
                    actionButton.setText("运动建议");
                else
                    actionButton.setVisibility(View.GONE);
            } else
                actionButton.setVisibility(View.GONE);

        } else if (actType.equals("url")) {
            // Any act value not listed in this chain falls to the final else and hides the button.
            actionButton.setText("打开链接");
        } else
            actionButton.setVisibility(View.GONE);
    }
}
