/*
 * Builds a match result page from Intent extras and lets the user share an image of it. onCreate
 * reads the extras, cuts the ranking list down to four rows in the own-match mode or three in the
 * other mode, and rewrites the description prefix. It then calls initView to find the row widgets
 * both modes share, and bindData to fill one of two header layouts plus one numbered row group per
 * list entry. Tapping the content text turns shapeScroll into a bitmap and opens a share panel. On
 * API 23 and above this first goes through a permission check, and onRequestPermissionsResult
 * resumes the same shareScreenshot step if the check had to wait for the user.
 */
package wxga.lanroren.cn.modules.game;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.GamePlayItem;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * Row widgets come in fixed sets of four with suffixes 1 to 4, and bindData picks them by list
 * index through if/else branches rather than arrays. Adding a row therefore means adding a field,
 * a findViewById call in initView and a branch in each mode's loop.
 */
public class GamePalyShareActivity extends BaseActivity {
    /**
     * rankImage1..4 get their medal drawable as a background resource, not as an image source.
     */
    private ImageView backImage, rankImage1, rankImage2, rankImage3, rankImage4;
    /**
     * mainPhotoImage is looked up in bindData only in the other-match mode, so it stays null in
     * the own-match mode.
     */
    private SFCircleImageView photoImage1, photoImage2, photoImage3, photoImage4, mainPhotoImage;
    /**
     * The header fields without a number suffix are not found in initView. bindData looks up
     * jrbsText, bsdfText, sjsmText and cjrsText only in the own-match mode, and rnameText,
     * rsjsmText and rcjrsText only in the other mode, so the other set stays null.
     */
    private TextView  contentText, jrbsText, bsdfText, sjsmText, cjrsText, rnameText, rsjsmText, rcjrsText,
            totalStepText1, totalStepText2, totalStepText3, totalStepText4, gameNameText1, gameNameText2, gameNameText3, gameNameText4,
            rankText1, rankText2, rankText3, rankText4;
    /**
     * Label beside each row's jrbsText; bindData sets it from Game_Today_Step in the own-match
     * mode and from Game_Today_Steps in the other mode.
     */
    private TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4;
    private TextView jrbsText1, jrbsText2, jrbsText3, jrbsText4;
    /**
     * bindData makes exactly one of these two header layouts visible, chosen by myGame.
     */
    private RelativeLayout myGameLayout, runGameLayout;
    /**
     * Root captured by shareScreenshot, so everything inside it is what ends up in the shared
     * image.
     */
    private ScrollView shapeScroll;
    /**
     * goneView1 is shown only in the own-match mode and lineView1 only in the other mode, each
     * while the first row is bound.
     */
    private View goneView1, lineView1;
    /**
     * Read from the isMyGame extra, false when absent. It chooses the trim limit in onCreate and
     * the branch in bindData.
     */
    private boolean myGame;

    /**
     * All three come from extras in onCreate. initiatorIcon and gameName are read only when myGame
     * is false, and matchDescription is rewritten before it is shown.
     */
    private String matchDescription,initiatorIcon,gameName;
    /**
     * Read from the CJRS extra, defaulting to 1 when missing; each mode shows it with its own
     * suffix text.
     */
    private int participantCount;
    /**
     * onCreate replaces this list with the deserialized GameData extra, so the empty list created
     * here is discarded.
     */
    private List<GamePlayItem> playItems = new ArrayList<GamePlayItem>();

    /**
     * Containers for list positions 0 to 3. bindData only ever sets them VISIBLE, one per bound
     * entry, and never hides them.
     */
    private LinearLayout group1Layout, group2Layout, group3Layout, group4Layout;

    /**
     * Set on both the back image and the content text at the end of bindData, and tells the two
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back simply closes the activity; no result is set.
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtContent) {
                // Runtime permissions exist only from API 23 (M), so older devices share straight
                // away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 8 is passed to PermissionsUtil. When this returns false the
                    // share is not started here; onRequestPermissionsResult starts it once
                    // PermissionsUtil reports the user's answer as granted.
                    boolean flag = PermissionsUtil.requestActivityPermission(GamePalyShareActivity.this, 8);
                    if (flag) {
                        shareScreenshot();
                    }
                } else {
                    shareScreenshot();
                }
            }
        }
    };
    /**
     * Shows a toast that names the SHARE_MEDIA target and the outcome. onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(GamePalyShareActivity.this, share_media + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(GamePalyShareActivity.this, share_media + " 分享失败", Toast.LENGTH_SHORT).show();
            // Checks for a null throwable before reading its message for the debug log.
            if (throwable != null) {
                Log.d("throw", "throw:" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(GamePalyShareActivity.this, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    /**
     * The order matters. The layout must be set before the status bar step looks up relTitleLay,
     * and the list is trimmed and the description rewritten before initView and bindData read
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplayshare);
        // If getSysType returns 0, the translucent bar and light mode are skipped; any other value
        // applies both, with relTitleLay passed as the view to adjust.
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        myGame = getIntent().getBooleanExtra("isMyGame", false);
        // Used later with contains(), so bindData and the rewrite below expect the SJSM extra to
        // be present.
        matchDescription = getIntent().getStringExtra("SJSM");
        participantCount = getIntent().getIntExtra("CJRS", 1);
        // Unchecked cast of the serialized extra. The own-match header reads index 0, so that mode
        // needs at least one entry.
        playItems = (List<GamePlayItem>) getIntent().getSerializableExtra("GameData");
        if (!myGame) {   //--- 不是我的比赛
            // These two extras are only needed for the other-match header.
            initiatorIcon = getIntent().getStringExtra("FQICON");
            gameName = getIntent().getStringExtra("BSMC");
            // Keeps only the first three entries. For example, with 6 items the loop removes
            // indices 5, 4 and 3, walking from the end so the remaining indices never shift.
            // bindData's final else branch in this mode depends on this, because it treats every
            // index past 1 as the third row.
            if(playItems .size() > 3  ) {
                for (int i = playItems.size() -1; i>2;i --) {
                    playItems.remove(i);
                }
            }
        } else {        //---  我的比赛
            // The same trim with a limit of four, matching the four row groups. For example, 5
            // items lose only index 4, and 4 or fewer are left as they are.
            if(playItems .size() > 4  ) {
                for (int i = playItems.size() -1; i>3;i --) {
                    playItems.remove(i);
                }
            }
        }
        // Because of the else-if chain, only the first marker found is rewritten: its substring is
        // replaced with a longer phrase. A description with none of the three markers is shown
        // unchanged.
        if (matchDescription.contains("距开始")) {
            matchDescription = matchDescription.replace("距开始","距离开始时间   "  );
        }else if (matchDescription.contains("距结束")) {
            matchDescription = matchDescription.replace("距结束","距离结束时间   " );
        }else if (matchDescription.contains("已结束")) {
            matchDescription = matchDescription.replace("已结束","比赛已结束" );
        }
        // initView must run first, because bindData reads the row widgets it looks up.
        initView();
        bindData();
    }

    /**
     * Looks up only the widgets both modes use; each mode's header views are found inside
     * bindData.
     */
    public void initView() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        contentText = (TextView) findViewById(R.id.txtContent);
        myGameLayout = (RelativeLayout) findViewById(R.id.rlMyGame);
        runGameLayout = (RelativeLayout) findViewById(R.id.rlRunGame);
        shapeScroll = (ScrollView) findViewById(R.id.llShape);
        goneView1 = findViewById(R.id.vGone1);
        lineView1 = findViewById(R.id.vLine1);
        group1Layout = (LinearLayout) findViewById(R.id.llGroup1);
        group2Layout = (LinearLayout) findViewById(R.id.llGroup2);
        group3Layout = (LinearLayout) findViewById(R.id.llGroup3);
        group4Layout = (LinearLayout) findViewById(R.id.llGroup4);
        rankImage1 = (ImageView) findViewById(R.id.imgRanking1);
        rankImage2 = (ImageView) findViewById(R.id.imgRanking2);
        rankImage3 = (ImageView) findViewById(R.id.imgRanking3);
        rankImage4 = (ImageView) findViewById(R.id.imgRanking4);

        // Circle views that receive the per-row Glide photo loads in bindData.
        photoImage1 = (SFCircleImageView) findViewById(R.id.imgPHOTO1);
        photoImage2 = (SFCircleImageView) findViewById(R.id.imgPHOTO2);
        photoImage3 = (SFCircleImageView) findViewById(R.id.imgPHOTO3);
        photoImage4 = (SFCircleImageView) findViewById(R.id.imgPHOTO4);

        rankText1 = (TextView)findViewById(R.id.tvRanking1);
        rankText2 = (TextView)findViewById(R.id.tvRanking2);
        rankText3 = (TextView)findViewById(R.id.tvRanking3);
        rankText4 = (TextView)findViewById(R.id.tvRanking4);

        gameNameText1 = (TextView)findViewById(R.id.tvGameName1);
        gameNameText2 = (TextView)findViewById(R.id.tvGameName2);
        gameNameText3 = (TextView)findViewById(R.id.tvGameName3);
        gameNameText4 = (TextView)findViewById(R.id.tvGameName4);

        totalStepText1 = (TextView)findViewById(R.id.tvTotalStep1);
        totalStepText2 = (TextView)findViewById(R.id.tvTotalStep2);
        totalStepText3 = (TextView)findViewById(R.id.tvTotalStep3);
        totalStepText4 = (TextView)findViewById(R.id.tvTotalStep4);

        jrbsText1 = (TextView )findViewById(R.id.tvJRBS1);
        jrbsText2 = (TextView )findViewById(R.id.tvJRBS2);
        jrbsText3 = (TextView )findViewById(R.id.tvJRBS3);
        jrbsText4 = (TextView )findViewById(R.id.tvJRBS4);

        stepLabel1 = (TextView )findViewById(R.id.tvStep1);
        stepLabel2 = (TextView )findViewById(R.id.tvStep2);
        stepLabel3 = (TextView )findViewById(R.id.tvStep3);
        stepLabel4 = (TextView )findViewById(R.id.tvStep4);
    }

    /**
     * Fills the header and up to four rows. Every row shows its rank the same way: getiBSPM() of 0
     * hides both rank views, 1 to 3 show the matching icon_match_r drawable, and any other value
     * shows the number as text, so 7 shows "7". Own-match rows load photos from Photo_URL by
     * getPhotoID(), while other-match rows load from Media_URL by getsICON().
     */
    private void bindData() {
        // The content text acts as the share button, so its label is set here and it gets
        // clickListener below.
        contentText.setText("分享");
        if (myGame) {
            myGameLayout.setVisibility(View.VISIBLE);
            // These header views are looked up only in this branch, so they are touched only when
            // rlMyGame is shown.
            jrbsText = (TextView) findViewById(R.id.tvJRBS);
            bsdfText = (TextView) findViewById(R.id.tvBSDF);
            sjsmText = (TextView) findViewById(R.id.tvSJSM);
            cjrsText = (TextView) findViewById(R.id.tvCJRS);
            sjsmText.setText(matchDescription);
            cjrsText.setText(participantCount+"人参加了比赛");
            // The header values come from the first list entry, so an empty list would fail here.
            jrbsText.setText(String.valueOf(playItems.get(0).getiJRBS()));

            // getiBSXM() of 1 or 2 picks the label prefix. Any other value leaves bsdfText with
            // whatever text the layout gives it.
            if (playItems.get(0).getiBSXM() == 1) {
                bsdfText.setText("总步数   " + playItems.get(0).getiBSDF());
            } else if(playItems.get(0).getiBSXM() == 2) {
                bsdfText.setText("总有效运动   "+ playItems.get(0).getiBSDF());
            }

            // The loop length follows the trimmed list. The final else covers only index 3,
            // because onCreate kept at most four entries in this mode.
            for (int i = 0; i < playItems.size(); i++) {
                if (i == 0) {
                    // Shown only in this mode and only when a first row exists.
                    goneView1.setVisibility(View.VISIBLE);
                    group1Layout.setVisibility(View.VISIBLE);
                    // Rank display for row 1. Cases 1 to 3 map straight to the three medal
                    // drawables, and default prints the raw rank.
                    switch (playItems.get(i).getiBSPM()) {
                        case 0:
                            rankImage1.setVisibility(View.GONE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        case 1:
                            rankImage1.setBackgroundResource(R.drawable.icon_match_r1);
                            rankImage1.setVisibility(View.VISIBLE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        case 2:
                            rankImage1.setBackgroundResource(R.drawable.icon_match_r2);
                            rankImage1.setVisibility(View.VISIBLE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        case 3:
                            rankImage1.setBackgroundResource(R.drawable.icon_match_r3);
                            rankImage1.setVisibility(View.VISIBLE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        default:
                            rankImage1.setVisibility(View.GONE);
                            rankText1.setVisibility(View.VISIBLE);
                            rankText1.setText(String.valueOf(playItems.get(i).getiBSPM()));
                            break;
                    }
                    // Row name comes from getsKHNC() in this mode, and from getsGNAME() in the
                    // other mode.
                    gameNameText1.setText(playItems.get(i).getsKHNC());
                    stepLabel1.setText(R.string.Game_Today_Step);
                    // Glide shows icon_default until the bitmap arrives. SOURCE caches the
                    // original download on disk, and the image URL is Photo_URL with the entry's
                    // photo id as the id query parameter.
                    Glide.with(this).load(Constant.Photo_URL + "?id=" + playItems.get(i).getPhotoID()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage1);

                    // getiBSXM() picks the label and unit: 1 and 2 each have their own strings.
                    // With any other value, neither totalStepText1 nor jrbsText1 is set for this
                    // row.
                    switch (playItems.get(i).getiBSXM()) {
                        case 1:
                            totalStepText1.setText("总步数："+playItems.get(i).getiBSDF() + "步");
                            jrbsText1.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                        case 2:
                            totalStepText1.setText("总有效运动："+playItems.get(i).getiBSDF() + "分钟");
                            jrbsText1.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                    }
                } else if (i == 1) {
                    // Row 2 repeats row 1's steps with the suffix-2 widgets.
                    group2Layout.setVisibility(View.VISIBLE);
                    switch (playItems.get(i).getiBSPM()) {
                        case 0:
                            rankImage2.setVisibility(View.GONE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        case 1:
                            rankImage2.setBackgroundResource(R.drawable.icon_match_r1);
                            rankImage2.setVisibility(View.VISIBLE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        case 2:
                            rankImage2.setBackgroundResource(R.drawable.icon_match_r2);
                            rankImage2.setVisibility(View.VISIBLE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        case 3:
                            rankImage2.setBackgroundResource(R.drawable.icon_match_r3);
                            rankImage2.setVisibility(View.VISIBLE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        default:
                            rankImage2.setVisibility(View.GONE);
                            rankText2.setVisibility(View.VISIBLE);
                            rankText2.setText(String.valueOf(playItems.get(i).getiBSPM()));
                            break;
                    }
                    gameNameText2.setText(playItems.get(i).getsKHNC());
                    stepLabel2.setText(R.string.Game_Today_Step);
                    Glide.with(this).load(Constant.Photo_URL + "?id=" + playItems.get(i).getPhotoID()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage2);

                    // Same 1/2 unit choice as row 1; other values leave both texts unset.
                    switch (playItems.get(i).getiBSXM()) {
                        case 1:
                            totalStepText2.setText("总步数："+playItems.get(i).getiBSDF() + "步");
                            jrbsText2.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                        case 2:
                            totalStepText2.setText("总有效运动："+playItems.get(i).getiBSDF() + "分钟");
                            jrbsText2.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                    }
                } else if (i == 2) {
                    // Row 3 repeats the same steps with the suffix-3 widgets.
                    group3Layout.setVisibility(View.VISIBLE);
                    switch (playItems.get(i).getiBSPM()) {
                        case 0:
                            rankImage3.setVisibility(View.GONE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        case 1:
                            rankImage3.setBackgroundResource(R.drawable.icon_match_r1);
                            rankImage3.setVisibility(View.VISIBLE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        case 2:
                            rankImage3.setBackgroundResource(R.drawable.icon_match_r2);
                            rankImage3.setVisibility(View.VISIBLE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        case 3:
                            rankImage3.setBackgroundResource(R.drawable.icon_match_r3);
                            rankImage3.setVisibility(View.VISIBLE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        default:
                            rankImage3.setVisibility(View.GONE);
                            rankText3.setVisibility(View.VISIBLE);
                            rankText3.setText(String.valueOf(playItems.get(i).getiBSPM()));
                            break;
                    }
                    gameNameText3.setText(playItems.get(i).getsKHNC());
                    stepLabel3.setText(R.string.Game_Today_Step);
                    Glide.with(this).load(Constant.Photo_URL + "?id=" + playItems.get(i).getPhotoID()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage3);

                    switch (playItems.get(i).getiBSXM()) {
                        case 1:
                            totalStepText3.setText("总步数："+playItems.get(i).getiBSDF() + "步");
                            jrbsText3.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                        case 2:
                            totalStepText3.setText("总有效运动："+playItems.get(i).getiBSDF() + "分钟");
                            jrbsText3.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                    }
                } else {
                    // Reached only for index 3, since the trimmed list holds at most four entries
                    // in this mode.
                    group4Layout.setVisibility(View.VISIBLE);
                    switch (playItems.get(i).getiBSPM()) {
                        case 0:
                            rankImage4.setVisibility(View.GONE);
                            rankText4.setVisibility(View.GONE);
                            break;
                        case 1:
                            rankImage4.setBackgroundResource(R.drawable.icon_match_r1);
                            rankImage4.setVisibility(View.VISIBLE);
                            rankText4.setVisibility(View.GONE);
                            break;
                        case 2:
                            rankImage4.setBackgroundResource(R.drawable.icon_match_r2);
                            rankImage4.setVisibility(View.VISIBLE);
                            rankText4.setVisibility(View.GONE);
                            break;
                        case 3:
                            rankImage4.setBackgroundResource(R.drawable.icon_match_r3);
                            rankImage4.setVisibility(View.VISIBLE);
                            rankText4.setVisibility(View.GONE);
                            break;
                        default:
                            rankImage4.setVisibility(View.GONE);
                            rankText4.setVisibility(View.VISIBLE);
                            rankText4.setText(String.valueOf(playItems.get(i).getiBSPM()));
                            break;
                    }
                    gameNameText4.setText(playItems.get(i).getsKHNC());
                    stepLabel4.setText(R.string.Game_Today_Step);
                    Glide.with(this).load(Constant.Photo_URL + "?id=" + playItems.get(i).getPhotoID()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage4);

                    // Last row's unit choice, with the same gap as the others for getiBSXM()
                    // values other than 1 and 2.
                    switch (playItems.get(i).getiBSXM()) {
                        case 1:
                            totalStepText4.setText("总步数："+playItems.get(i).getiBSDF() + "步");
                            jrbsText4.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                        case 2:
                            totalStepText4.setText("总有效运动："+playItems.get(i).getiBSDF() + "分钟");
                            jrbsText4.setText(String.valueOf(playItems.get(i).getiJRBS()));
                            break;
                    }
                }
            }
        } else {
            // Other-match mode. The header shows gameName, the initiator icon and the participant
            // count, and each row shows a group name, a total and a head count.
            runGameLayout.setVisibility(View.VISIBLE);
            // Looked up only here, so mainPhotoImage stays null in the own-match mode.
            mainPhotoImage = (SFCircleImageView) findViewById(R.id.imgPHOTO);
            rnameText = (TextView) findViewById(R.id.tvRNAme);
            rsjsmText = (TextView) findViewById(R.id.tvRSJSM);
            rcjrsText = (TextView) findViewById(R.id.tvRCJRS);
            rnameText.setText(gameName);
            // Uses Media_URL with initiatorIcon as the id, not the Photo_URL that own-match rows
            // use.
            Glide.with(this).load(Constant.Media_URL + "?id=" + initiatorIcon).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mainPhotoImage);
            rsjsmText.setText(matchDescription);
            rcjrsText.setText(participantCount+"个团参加了比赛");
            // At most three passes, because onCreate trimmed this mode's list to three entries.
            for (int i = 0; i < playItems.size(); i++) {
                if (i == 0) {
                    group1Layout.setVisibility(View.VISIBLE);
                    // The divider under the header appears only when there is at least one row.
                    lineView1.setVisibility(View.VISIBLE);
                    Glide.with(this).load(Constant.Media_URL + "?id=" + playItems.get(i).getsICON()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage1);
                    stepLabel1.setText(R.string.Game_Today_Steps);
                    gameNameText1.setText(playItems.get(i).getsGNAME());
                    // Here the unit is chosen by whether getiBSXM() equals 11, unlike the 1/2
                    // switch in the own-match mode, and getiCSRS() is appended as a head count.
                    // For example, 11 with getiBSDF() 8000 and getiCSRS() 5 gives "8000步 人数:5人",
                    // while any other getiBSXM() gives the minutes form.
                    if (playItems.get(i).getiBSXM() == 11) {
                        totalStepText1.setText(playItems.get(i).getiBSDF() + "步"+" 人数:"+playItems.get(i).getiCSRS()+"人");
                    } else {
                        totalStepText1.setText(playItems.get(i).getiBSDF() + "分钟"+" 人数:"+playItems.get(i).getiCSRS()+"人");
                    }
                    // In this mode jrbsText is filled whatever getiBSXM() is.
                    jrbsText1.setText(String.valueOf(playItems.get(i).getiJRBS()));



                    // Same rank mapping as the own-match rows.
                    switch (playItems.get(i).getiBSPM()) {
                        case 0:
                            rankImage1.setVisibility(View.GONE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        case 1:
                            rankImage1.setBackgroundResource(R.drawable.icon_match_r1);
                            rankImage1.setVisibility(View.VISIBLE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        case 2:
                            rankImage1.setBackgroundResource(R.drawable.icon_match_r2);
                            rankImage1.setVisibility(View.VISIBLE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        case 3:
                            rankImage1.setBackgroundResource(R.drawable.icon_match_r3);
                            rankImage1.setVisibility(View.VISIBLE);
                            rankText1.setVisibility(View.GONE);
                            break;
                        default:
                            rankImage1.setVisibility(View.GONE);
                            rankText1.setVisibility(View.VISIBLE);
                            rankText1.setText(String.valueOf(playItems.get(i).getiBSPM()));
                            break;
                    }
                } else if (i == 1) {
                    // Row 2 of the other mode, using the same steps as row 1 minus the divider.
                    group2Layout.setVisibility(View.VISIBLE);
                    Glide.with(this).load(Constant.Media_URL + "?id=" + playItems.get(i).getsICON()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage2);
                    stepLabel2.setText(R.string.Game_Today_Steps);
                    gameNameText2.setText(playItems.get(i).getsGNAME());
                    // Same 11-versus-other unit test as row 1.
                    if (playItems.get(i).getiBSXM() == 11) {
                        totalStepText2.setText(playItems.get(i).getiBSDF() + "步" +" 人数:"+playItems.get(i).getiCSRS()+"人" );
                    } else {
                        totalStepText2.setText(playItems.get(i).getiBSDF() + "分钟"+" 人数:"+playItems.get(i).getiCSRS()+"人");
                    }
                    jrbsText2.setText(String.valueOf(playItems.get(i).getiJRBS()));
                    switch (playItems.get(i).getiBSPM()) {
                        case 0:
                            rankImage2.setVisibility(View.GONE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        case 1:
                            rankImage2.setBackgroundResource(R.drawable.icon_match_r1);
                            rankImage2.setVisibility(View.VISIBLE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        case 2:
                            rankImage2.setBackgroundResource(R.drawable.icon_match_r2);
                            rankImage2.setVisibility(View.VISIBLE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        case 3:
                            rankImage2.setBackgroundResource(R.drawable.icon_match_r3);
                            rankImage2.setVisibility(View.VISIBLE);
                            rankText2.setVisibility(View.GONE);
                            break;
                        default:
                            rankImage2.setVisibility(View.GONE);
                            rankText2.setVisibility(View.VISIBLE);
                            rankText2.setText(String.valueOf(playItems.get(i).getiBSPM()));
                            break;
                    }
                } else {
                    // Catches index 2 only. Because of the three-entry trim, group4Layout is never
                    // shown in this mode.
                    group3Layout.setVisibility(View.VISIBLE);
                    Glide.with(this).load(Constant.Media_URL + "?id=" + playItems.get(i).getsICON()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(photoImage3);
                    stepLabel3.setText(R.string.Game_Today_Steps);
                    gameNameText3.setText(playItems.get(i).getsGNAME());
                    // Same 11-versus-other unit test as rows 1 and 2.
                    if (playItems.get(i).getiBSXM() == 11) {
                        totalStepText3.setText(playItems.get(i).getiBSDF() + "步"+" 人数:"+playItems.get(i).getiCSRS()+"人");
                    } else {
                        totalStepText3.setText(playItems.get(i).getiBSDF() + "分钟"+" 人数:"+playItems.get(i).getiCSRS()+"人");
                    }
                    jrbsText3.setText(String.valueOf(playItems.get(i).getiJRBS()));
                    switch (playItems.get(i).getiBSPM()) {
                        case 0:
                            rankImage3.setVisibility(View.GONE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        case 1:
                            rankImage3.setBackgroundResource(R.drawable.icon_match_r1);
                            rankImage3.setVisibility(View.VISIBLE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        case 2:
                            rankImage3.setBackgroundResource(R.drawable.icon_match_r2);
                            rankImage3.setVisibility(View.VISIBLE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        case 3:
                            rankImage3.setBackgroundResource(R.drawable.icon_match_r3);
                            rankImage3.setVisibility(View.VISIBLE);
                            rankText3.setVisibility(View.GONE);
                            break;
                        default:
                            rankImage3.setVisibility(View.GONE);
                            rankText3.setVisibility(View.VISIBLE);
                            rankText3.setText(String.valueOf(playItems.get(i).getiBSPM()));
                            break;
                    }
                }
            }
        }
        // Both views share clickListener, which tells them apart by view id.
        backImage.setOnClickListener(clickListener);
        contentText.setOnClickListener(clickListener);
    }

    /**
     * Finishes a share that was deferred for permission. The requestCode is passed to
     * PermissionsUtil instead of being checked here, and shareScreenshot runs only when that call
     * returns true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean flag = PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "");
        if (flag) {
            shareScreenshot();
        }
    }

    /**
     * Renders shapeScroll into a bitmap and passes it as a one-item list to combineBitmap with a
     * white background. It then opens a share panel offering the QQ, WEIXIN and WEIXIN_CIRCLE
     * targets, with the result as the image, and shareListener reports the outcome.
     */
    private void shareScreenshot() {
        List<Bitmap> list = new ArrayList<Bitmap>();
        // Captures the view as currently bound, so it only makes sense after bindData has filled
        // it; clickListener is attached in bindData, which ensures this.
        Bitmap shar = SFBitMapUtil.createViewBitmap(shapeScroll);
        list.add(shar);
        // A single bitmap goes in, and combineBitmap returns the image that is actually shared.
        Bitmap screenshot = SFBitMapUtil.combineBitmap(list, this, Color.WHITE);
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(this, screenshot))
                .setCallback(shareListener)
                .open();
    }
}
