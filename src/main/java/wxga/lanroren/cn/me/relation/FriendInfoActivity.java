/*
 * Shows one user's profile, loaded with request method 3135 for the UID passed in the intent. It
 * lets the user edit a remark, follow with 3133, unfollow with 3134, or send a message with 2143.
 * The GZBZ status in the profile is stored in relationStatus. It decides which of the add and
 * delete buttons is shown, and whether an edited remark is sent to the server. A successful add,
 * remove or remark update sets refreshFlag to 1. finishWithResult returns that flag to the caller
 * as the IsRefresh extra.
 */
package wxga.lanroren.cn.me.relation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.fragment.DialogUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 *	好友基本信息界面
 */
public class FriendInfoActivity extends BaseActivity {
	//好友的UID
	private String friendUid;
	//页面跳转
	private Intent intent;
	//客户关注标志
	private int relationStatus = 0;
	//是否已修改好友信息, 标识该个人详情页面是否要进行刷新 0:不刷新, 1:刷新
	private int refreshFlag = 0;

	//头像
	private SFCircleImageView photoView;
	//性别
	private ImageView genderIcon;
	//客户昵称
	private TextView displayNameText;
	//昵称
	private TextView nicknameText;
	//备注
	private TextView remarkText;
	//是否已加关注
	private TextView relationText;
	//区域1
	private TextView areaOneText;
	//区域2
	private TextView areaTwoText;
	//添加时间
	private TextView addTimeText;
	//消息编辑框
	private EditText messageEdit;
	//添加好友 删除好友 发送消息按钮
	private Button addButton;
	/**
	 * Shown instead of addButton when the user is already a friend or followed; bindFriendInfo
	 * sets which is visible.
	 */
	private Button deleteButton;
	private Button sendButton;
	//自定义弹出框
	private View dialogView;
	/**
	 * Recreated each time the remark dialog opens, and read by that dialog's OK handler.
	 */
	private EditText remarkEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//不弹出软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_friendinfo);
		if(StatusBarUtil.getSysType(FriendInfoActivity.this) != 0){
			StatusBarUtil.transparencyBar(FriendInfoActivity.this, findViewById(R.id.relTitleLay), true);
		}
		intent = getIntent();
		// The UID extra is the one FindFriendActivity puts in from the tapped row.
		friendUid = intent.getStringExtra("UID");
		initViews();
		// Called after initViews because the response handler writes into the views found there.
		loadFriendInfo();
	}

	/**
	 * 界面初始化
	 */
	private void initViews(){
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.Friend_Info);
		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
		photoView = (SFCircleImageView) findViewById(R.id.imgPhoto);
		genderIcon = (ImageView) findViewById(R.id.imgKHXB);
		displayNameText = (TextView) findViewById(R.id.txtKHNC);
		nicknameText = (TextView) findViewById(R.id.txtNC);
		remarkText = (TextView) findViewById(R.id.txtBZ);
		relationText = (TextView) findViewById(R.id.txtGZBZ);
		addTimeText = (TextView) findViewById(R.id.txtTJSJ);
		messageEdit = (EditText) findViewById(R.id.edtNR);
		addButton = (Button) findViewById(R.id.btnAddFriend);
		addButton.setOnClickListener(clickListener);
		deleteButton = (Button) findViewById(R.id.btnDelFriend);
		deleteButton.setOnClickListener(clickListener);
		sendButton = (Button) findViewById(R.id.btnSend);
		sendButton.setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.relKHBZ)).setOnClickListener(clickListener);
		areaOneText = (TextView) findViewById(R.id.txtQY1);
		areaTwoText = (TextView) findViewById(R.id.txtQY2);
	}

	/**
	 * 绑定点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			if (v.getId() == R.id.imgBack) {// 返回上一页
				finishWithResult();
			} else if(v.getId() == R.id.relKHBZ){		// 修改客户备注
				// The dialog view is inflated again on each tap, so its buttons are bound to this
				// instance only.
				dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
				((TextView) dialogView.findViewById(R.id.txtDialogTitle)).setText(R.string.Edt_BZ);
				remarkEdit = (EditText) dialogView.findViewById(R.id.edtString);
				//显示之前的备注
				remarkEdit.setText(displayNameText.getText());
				//设置限制字符
				remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
				((Button) dialogView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener(){
					//确定
					@Override
					public void onClick(View v){
						// The display name and remark label are updated locally first; addFriend
						// and updateRemark both read remarkText, so a remark edited before
						// following is sent with the follow request.
						displayNameText.setText(remarkEdit.getText());
						remarkText.setText(remarkEdit.getText());
						//如果已经添加好友, 则要更新后台服务器数据
						if(relationStatus == 1 || relationStatus == 2){
							// The remark is sent to the server only for status 1 (friend) or 2
							// (followed); for other statuses it stays local.
							updateRemark();
						}
						DialogUtil.removeDialog(dialogView.getContext());
					}
				});
				((Button) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener(){
					//取消
					@Override
					public void onClick(View v){
						DialogUtil.removeDialog(dialogView.getContext());
					}
				});
				DialogUtil.showDialog(dialogView);
				//自动打开软键盘
				SFMobileUtil.openKeyboard(FriendInfoActivity.this.getBaseContext());
				} else if (v.getId() == R.id.btnAddFriend) {//添加好友
					addFriend();
				} else if (v.getId() == R.id.btnDelFriend) {//取消关注
					removeFriend();
				} else if(v.getId() == R.id.btnSend){//发送消息
					// An empty message is ignored; sendMessage reads messageEdit while building
					// its query, so clearing the box afterwards does not change what is sent.
					if(!TextUtils.isEmpty(messageEdit.getText())){
						sendMessage();
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager) sendButton.getContext().getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(sendButton.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						messageEdit.setText("");
					}
				}
			}
	};

	/**
	 * 加载用户基本信息
	 */
	private void loadFriendInfo(){
		String query = "method=3135&guid=" + getGUID() + "&sUID=" + friendUid;
		//显示等待页面
		DialogUtil.showProgressDialog(FriendInfoActivity.this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		//加载好友基本信息
		SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true,	true,
				new ISFDataListener() {
			//返回成功
			@Override
			public void onSuccess(Object data){
				handleInfoResponse((JSONObject) data);
			}
			//成功处理返回的结果
			public void handleInfoResponse(JSONObject result){
				// The dialog is removed before binding, so it is dismissed even if binding throws.
				DialogUtil.removeDialog(FriendInfoActivity.this);
				try{
					bindFriendInfo(result);
					// The photo URL is Constant.Photo_URL with the PHOTO id as the id parameter;
					// if bindFriendInfo throws, no photo is loaded.
					String url = Constant.Photo_URL + "?id=" + result.optString("PHOTO", "");
					// Glide is given the application context rather than the activity;
					// DiskCacheStrategy.SOURCE caches the downloaded original data on disk.
					Glide.with(FriendInfoActivity.this.getApplicationContext()).load(url)
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(photoView);
				} catch (Exception e) {
					toast(R.string.Load_Error);
				}
			}
					//返回失败
					@Override
					public void onFailure(int iErrorCode, String strMsg) {
						DialogUtil.removeDialog(FriendInfoActivity.this);
						// On failure only the server message is shown, and the views keep their
						// layout defaults.
						toast(strMsg);
					}
				}
		);
	}

	/**
	 * 绑定个人信息数据
	 * @param infoJSON json格式数据
	 */
	private void bindFriendInfo(JSONObject infoJSON){
		//客户备注
		if(TextUtils.isEmpty(infoJSON.optString("KHBZ", ""))){
			// The display name prefers the remark KHBZ and falls back to the nickname KHNC when
			// the remark is empty or missing.
			displayNameText.setText(infoJSON.optString("KHNC", ""));
		}else{
			displayNameText.setText(infoJSON.optString("KHBZ", ""));
		}
		//客户昵称
		nicknameText.setText(infoJSON.optString("KHNC", ""));
		//备注
		remarkText.setText(infoJSON.optString("KHBZ", ""));
		//性别
		if(infoJSON.optInt("KHXB", 1) == 1){
			// KHXB equal to 1, or missing, gives the male icon; any other value gives the female
			// icon.
			genderIcon.setImageResource(R.drawable.icon_male);
		}else{
			genderIcon.setImageResource(R.drawable.icon_female);
		}
		//客户关注标志
		relationStatus = infoJSON.optInt("GZBZ", 0);
		// 0 (none) and 3 (fan) show the add button; 1 (friend) and 2 (followed) show the delete
		// button; any other value leaves the label and buttons as the layout set them.
		switch (relationStatus){
			case 0:
				relationText.setText("");
				addButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				break;
			case 1:
				relationText.setText(R.string.Friend);
				addButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				relationText.setText(R.string.Already_Attention);
				addButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				relationText.setText(R.string.Fans);
				addButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		//区域
		areaOneText.setText(infoJSON.optString("QY1", ""));
		areaTwoText.setText(infoJSON.optString("QY2", ""));
		//添加时间
		addTimeText.setText(infoJSON.optString("TJSJ", ""));
	}

	/**
	 * 添加好友
	 */
	private void addFriend(){
		// Uses the same method 3133 as updateRemark, sending the current remark text along with
		// the follow.
		String query = "method=3133&guid=" + getGUID() + "&sUID=" + friendUid
				+ "&sKHBZ=" + Uri.encode(remarkText.getText().toString());
		SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true, true,
				new ISFDataListener() {
			@Override
			public void onSuccess(Object data){
				handleAddResult((JSONObject) data);
			}
			//处理请求之后获取的响应
			public void handleAddResult(JSONObject result){
				toast(R.string.Attention_Success);
				// The caller is told to refresh, and the page closes at once.
				refreshFlag = 1;
				finishWithResult();
			}
			@Override
			public void onFailure(int iErrorCode, String strMsg) {
				toast(	getResources().getString(R.string.Attention_Error) + ":" + strMsg);
			}
		});
	}

	/**
	 * 删除好友
	 */
	private void removeFriend(){
		// Only the UID is sent; the remark is not part of the unfollow request.
		String query = "method=3134&guid=" + getGUID() + "&sUID=" + friendUid;
		SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true, true,
				new ISFDataListener() {
			@Override
			public void onSuccess(Object data){
				handleRemoveResult((JSONObject) data);
			}
			//处理请求之后获取的响应
			public void handleRemoveResult(JSONObject result){
				toast(R.string.Cancel_Attention_Success);
				refreshFlag = 1;
				finishWithResult();
			}
			@Override
			public void onFailure(int iErrorCode, String strMsg) {
				toast(	getResources().getString(R.string.Cancel_Attention_Error) + ":" + strMsg);
			}
		});
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(){
		// The message text is URL-encoded as sTZNR; success only shows a toast and changes no
		// state.
		String query = "method=2143&guid=" + getGUID() + "&sUID=" + friendUid
				+ "&sTZNR=" + Uri.encode(messageEdit.getText().toString());
		SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true, true,
				new ISFDataListener() {
					@Override
					public void onSuccess(Object data) {
						handleSendResult((JSONObject) data);
					}
					//处理请求之后获取的响应
					public void handleSendResult(JSONObject result) {
						toast(R.string.Send_Success);
					}
					@Override
					public void onFailure(int iErrorCode, String strMsg) {
						toast(	getResources().getString(R.string.Send_Error) + ":" + strMsg);
					}
		});
	}
	/**
	 * 更新备注信息
	 */
	private void updateRemark(){
		// The same request as addFriend, but on success it only marks refreshFlag and stays on the
		// page.
		String query = "method=3133&guid=" + getGUID() + "&sUID=" + friendUid
				+ "&sKHBZ=" + Uri.encode(remarkText.getText().toString());
		SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true, true,
				new ISFDataListener() {
					@Override
					public void onSuccess(Object data) {
						handleRemarkResult((JSONObject) data);
					}
					//处理请求之后获取的响应
					public void handleRemarkResult(JSONObject result) {
						refreshFlag = 1;
					}
					@Override
					public void onFailure(int iErrorCode, String strMsg) {
						toast(strMsg);
					}
				});

	}

	/**
	 * 经过回传数据后退出
	 */
	private void finishWithResult(){
		// Reuses the launching intent as the result and adds IsRefresh, which is 0 or 1, with
		// RESULT_OK.
		intent = getIntent();
		intent.putExtra("IsRefresh", refreshFlag);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
