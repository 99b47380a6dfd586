/*
 * Searches for users by the typed text and shows the matches in a pull-to-refresh list, 10 rows
 * per request, using request method 3132 through SFAccessQueue. A search button or a pull down
 * starts again at row 0. A pull up asks for the next page, starting at the number of rows already
 * held. Both paths go through sendRequest, and its handler parses each page into the shared
 * friends list. The handler builds a new adapter on the first page and only notifies the existing
 * one on later pages. Tapping a row opens FriendInfoActivity with that user's UID.
 */
package wxga.lanroren.cn.me.relation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.FriendsAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.FriendsItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 *	查找好友列表
 */
public class FindFriendActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	//搜索输入框
	private EditText searchEdit;
	//查找出的好友列表
	private ListView			listView;
	//刷新头
	private PullToRefreshView	refreshView;
	//空数据提示
	private TextView			emptyView;
	//适配器
	private FriendsAdapter		adapter;
	//列表数据
	private List<FriendsItem>	friends		= new ArrayList<>();
	//响应数据
	private JSONObject response = null;
	//起始行索引, 从哪一条开始加载数据
	private int startRowIndex = 0;
	//默认起始索引
	private final int defaultIndex = 0;
	//页面跳转
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findfriend);
		// The title bar is adjusted for a transparent status bar only when
		// StatusBarUtil.getSysType returns a non-zero type.
		if(StatusBarUtil.getSysType(FindFriendActivity.this) != 0){
			StatusBarUtil.transparencyBar(FindFriendActivity.this, findViewById(R.id.relTitleLay), true);
		}
		//不弹出软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run after setContentView, because every findViewById in initViews looks up ids in
		// the inflated layout.
		initViews();
	}
	/**
	 * 界面初始化
	 */
	private void initViews(){
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.Friend_Manual);
		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
		((ImageView) findViewById(R.id.imgSearch)).setOnClickListener(clickListener);
		searchEdit = (EditText) findViewById(R.id.edtNR);
		refreshView = (PullToRefreshView) findViewById(R.id.FindFriendRV);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lvFindFriend);
		emptyView = (TextView) findViewById(R.id.noData);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,	View view, int position, long id){
				// The clicked FriendsItem comes from the friends list, and its UID is passed under
				// the "UID" key that FriendInfoActivity reads.
				FriendsItem item = (FriendsItem) parent.getItemAtPosition(position);
				intent = new Intent(FindFriendActivity.this, FriendInfoActivity.class);
				intent.putExtra("UID", item.getsUID());
				// Started for a result so the detail page can send back its IsRefresh extra.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 点击左上角返回按钮/搜索按钮
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if (v.getId() == R.id.imgBack){
				finish();
			}else if(v.getId() == R.id.imgSearch){
				// TextUtils.isEmpty catches only null or zero-length text, so a query of just
				// spaces is still sent.
				if(TextUtils.isEmpty(searchEdit.getText())){
					toast(R.string.Find_Friend_Cond);
				}else{
					searchFriends();
				}
			}
		}
	};

	/**
	 * 搜索好友
	 */
	private void searchFriends(){
		//从第一页开始加载
		startRowIndex = defaultIndex;
		// The old rows are cleared and the adapter notified so stale results vanish while the new
		// first page loads.
		if(!friends.isEmpty()){
			friends.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
		// maximumRows=10 matches the full-page check of 10 in parseFriends, and Uri.encode keeps
		// spaces or '&' in the text from splitting parameters, for example "a b&c" becomes
		// "a%20b%26c".
		String query = "method=3132&guid=" + getGUID() + "&sQuery="
				+ Uri.encode(searchEdit.getText().toString()) + "&startRowIndex=" + startRowIndex + "&maximumRows=10";
		sendRequest("3132", query);
	}

	/**
	 * 发送请求到服务器端
	 * @param sCode 请求编号
	 * @param query 请求参数
	 */
	private void sendRequest(String sCode, String query){
		//显示等待页面
		DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
		//从服务器端查询好友
		SFAccessQueue.getInstance().setOnJsonCall(this, query, "", true, true,
				new ISFDataListener(){
					//返回成功
					@Override
					public void onSuccess(Object data){
						handleResponse((JSONObject) data);
					}
					//成功处理返回的结果
					public void handleResponse(JSONObject result){
						// The progress dialog is removed before parsing, so it is dismissed even
						// if parsing throws.
						DialogUtil.removeDialog(FindFriendActivity.this);
						try{
							//新增加的数据
							response = result;
							parseFriends();
							//更新列表
							if(startRowIndex == defaultIndex){
								updateListView();
							}else{
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e){
							// Any exception from parsing or updating the list gives the generic
							// error toast, and rows added before the failure stay in the list.
							toast(R.string.Seach_Error);
						}
					}
					//返回失败
					@Override
					public void onFailure(int iErrorCode, String strMsg) {
						DialogUtil.removeDialog(FindFriendActivity.this);
						toast(getResources().getString(R.string.Seach_Error) + ":" + strMsg);
					}
			}
		);

	}
	/**
	 * 解析查询好友的记录
	 */
	private void parseFriends(){
		//解析好友数组
		if(response != null){
			JSONArray foundFriendsJSON = response.optJSONArray("Value");
			//这次返回的是满页,表示可能有更多的记录
			if (foundFriendsJSON.length() == 10){
				for (int i = 0; i < 10; i++){
					addFriendItem(i, foundFriendsJSON);
				}
			}
			else if(foundFriendsJSON.length() > 0  && foundFriendsJSON.length() < 10){
				for (int i = 0; i < foundFriendsJSON.length(); i++){
					addFriendItem(i, foundFriendsJSON);
				}
				toast(R.string.AllLoad);
			}
			else if(foundFriendsJSON.length() == 0){
				toast(R.string.AllLoad);
			}
		}
	}
	/**
	 * 增加新的数据对象
	 * @param iPos 对象在JSON中的键
	 * @param friendsJSON JSON数组
	 */
	private void addFriendItem(int iPos, JSONArray friendsJSON){
		// Builds one FriendsItem per array element; missing strings become "", and a missing KHXB
		// becomes 1.
		FriendsItem objItem = new FriendsItem();
		try {
			JSONObject myItemJSON = friendsJSON.getJSONObject(iPos);
			objItem.setsUID(myItemJSON.optString("UID", ""));
			objItem.setiKHXB(myItemJSON.optInt("KHXB", 1));
			objItem.setsPHOTO(myItemJSON.optString("PHOTO", ""));
			objItem.setsKHNC(myItemJSON.optString("KHNC", ""));
			objItem.setsKHBZ(myItemJSON.optString("KHBZ", ""));
			objItem.setsTJSJ(myItemJSON.optString("TJSJ", ""));
			// The area is QY1 and QY2 joined by a space, so when both are missing the text is a
			// single space.
			objItem.setsQY(myItemJSON.optString("QY1", "") + " "
					+ myItemJSON.optString("QY2", ""));
			// The item is added only if the element is a JSON object; otherwise getJSONObject
			// throws, the stack trace is printed and the element is skipped.
			friends.add(objItem);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 根据列表数据更新UI列表
	 */
	private void updateListView(){
		// With rows, a new adapter is set and the list is shown; with none, the refresh view is
		// hidden, so pulling is not possible until the search button is used again.
		if (!friends.isEmpty()){
			adapter = new FriendsAdapter(FindFriendActivity.this, friends, null);
			listView.setAdapter(adapter);
			emptyView.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
		}else{
			listView.setEmptyView(emptyView);
			emptyView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view){
		// The search starts 1000 ms after the pull, and the header is marked complete right after
		// the request is queued, not when the reply arrives.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run(){
				searchFriends();
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
 	 * 上拉加载更多
 	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view){
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run(){
				//获取记录的起始点
				startRowIndex = friends.size();
				int maximumRows = 10;
				// Reads the search box as it is now, so text edited since the last search is sent
				// with the old offset.
				String query = "method=3132&guid=" + getGUID() + "&sQuery=" + Uri.encode(searchEdit.getText().toString())
						+ "&startRowIndex=" + startRowIndex + "&maximumRows=" + maximumRows;
				sendRequest("3132", query);
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

}
