/*
 * Shows three paged lists of related users (friends, followed users and fans) in a ViewPager, with
 * a cursor image sliding under the tab labels; each page has its own FriendsItem list, ListView
 * and PullToRefreshView. Selecting a page, by swipe or tab tap, animates the cursor and calls that
 * page's load method, which resets paging and sends request 3131 with an iType. The reply is
 * parsed into that page's list and bound by refreshTabs. Paging state (startRowIndex, totalCount,
 * response, adapter) is shared by all three pages, so a reply is applied only if its page is still
 * showing.
 */
package wxga.lanroren.cn.me.relation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.FriendsAdapter;
import wxga.lanroren.cn.adapter.RelationAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.FriendsItem;
import wxga.lanroren.cn.util.StatusBarUtil;

/**
 * <p>
 * Des：联系人
 * </p>
 *
 */
public class RelationActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private TextView friendTab, attentionTab, fansTab, friendNoData,
			fansNoData, attentionNoData;
	private ViewPager viewPager;
	private ImageView cursorImage;
	/**
	 * cursorWidth and cursorOffset are set by initCursor; currentTab is the page index (0 friends,
	 * 1 attention, 2 fans) and is updated in onPageSelected only after the cursor animation has
	 * been chosen.
	 */
	private int cursorWidth, cursorOffset = 0, currentTab = 0;
	private PullToRefreshView friendRefreshView, fansRefreshView, attentionRefreshView;
	private ListView friendListView, fansListView, attentionListView;
	private Intent intent;
	private LayoutInflater inflater;
	/**
	 * RowCount from the last applied reply; loadMore compares a list's size against it to decide
	 * whether more rows exist.
	 */
	private int totalCount;
	/**
	 * The FriendsAdapter last created by refreshTabs, whichever page that was; appended pages and
	 * deletions notify this one instance.
	 */
	private FriendsAdapter adapter;
	/**
	 * The last applied reply, stored before parseFriends reads its Value array.
	 */
	private JSONObject response = null;
	/**
	 * Row offset of the pending request for any page; 0 means a first page, which makes
	 * handleResponse rebuild the page instead of appending.
	 */
	private int startRowIndex = 0;
	private List<FriendsItem> friendItems = new ArrayList<FriendsItem>();
	private List<FriendsItem> fansItems = new ArrayList<FriendsItem>();
	private List<FriendsItem> attentionItems = new ArrayList<FriendsItem>();
	private final int zeroValue = 0;
	/**
	 * Kept in a field so the clicks on the popup's own rows can dismiss it.
	 */
	private SFPopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation);

		if (StatusBarUtil.getSysType(this) != 0) {
			StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay),
					true);
		}

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		// initCursor must run before initViewPager, because the page-change listener reads
		// cursorOffset and cursorWidth once, when it is constructed.
		initCursor();
		initViewPager();
		initItemClickListeners();
		// Page 0 is the one shown first, so its first page of rows is loaded here.
		loadFriends();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every startActivityForResult here uses request code 0, so a return from any of them,
		// with IsRefresh set to 1, reloads only the page now showing.
		if (requestCode == 0 && null != data) {
			int isRefresh = data.getExtras().getInt("IsRefresh", 0);
			if (isRefresh == 1) {
				switch (currentTab) {
				case 0:
					loadFriends();
					break;
				case 1:
					loadAttention();
					break;
				case 2:
					loadFans();
					break;
				}
			}
		}
	}

	// 初始化控件
	private void initViews() {
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.Friend);
		((ImageView) findViewById(R.id.imgBack))
				.setOnClickListener(clickListener);
		ImageView moreBtn = (ImageView) findViewById(R.id.imgOpe);
		moreBtn.setOnClickListener(clickListener);
		moreBtn.setBackgroundResource(R.drawable.img_selector_newfriend);

		friendTab = (TextView) findViewById(R.id.txtFriend);
		friendTab.setOnClickListener(clickListener);
		fansTab = (TextView) findViewById(R.id.txtFans);
		fansTab.setOnClickListener(clickListener);
		attentionTab = (TextView) findViewById(R.id.txtAttention);
		attentionTab.setOnClickListener(clickListener);
	}

	// 初始化动画所需图片
	private void initCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int currentScreenWidth = dm.widthPixels;
		cursorImage = (ImageView) findViewById(R.id.cursor);

		Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_line);
		int bitmapWidth = bmpCursor.getWidth();
		// Each tab gets a third of the screen. Example: a 1080 px screen gives 360; a 120 px
		// cursor image then gets offset (360 - 120) / 2 = 120, centring it under the first tab.
		int singleBitmapWidth = currentScreenWidth / 3;
		// An image wider than a tab is cropped to exactly one tab width and placed at offset 0.
		if (bitmapWidth > singleBitmapWidth) {
			Bitmap newBitmap = Bitmap.createBitmap(bmpCursor, 0, 0,
					singleBitmapWidth, bmpCursor.getHeight());
			bmpCursor.recycle();
			bmpCursor = newBitmap;
			cursorImage.setImageBitmap(bmpCursor);
			cursorWidth = bmpCursor.getWidth();
			cursorOffset = 0;
		} else {
			cursorWidth = bmpCursor.getWidth();
			cursorOffset = (singleBitmapWidth - cursorWidth) / 2;
		}
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorImage.setImageMatrix(matrix);
	}

	// 初始化viewPager
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		List<View> viewList = new ArrayList<View>();

		View friendPage = inflater.inflate(R.layout.view_friend, null);
		friendListView = (ListView) friendPage.findViewById(R.id.lvFriends);
		friendRefreshView = (PullToRefreshView) friendPage.findViewById(R.id.FriendsRV);
		friendRefreshView.setOnHeaderRefreshListener(this);
		friendRefreshView.setOnFooterRefreshListener(this);
		friendNoData = (TextView) friendPage.findViewById(R.id.noData);
		friendNoData.setText(R.string.No_Haoyou);

		View fansPage = inflater.inflate(R.layout.view_friend, null);
		fansListView = (ListView) fansPage.findViewById(R.id.lvFriends);
		fansRefreshView = (PullToRefreshView) fansPage.findViewById(R.id.FriendsRV);
		fansRefreshView.setOnHeaderRefreshListener(this);
		fansRefreshView.setOnFooterRefreshListener(this);
		fansNoData = (TextView) fansPage.findViewById(R.id.noData);
		fansNoData.setText(R.string.No_Fensi);

		View attentionPage = inflater.inflate(R.layout.view_friend, null);
		attentionListView = (ListView) attentionPage.findViewById(R.id.lvFriends);
		attentionRefreshView = (PullToRefreshView) attentionPage.findViewById(R.id.FriendsRV);
		attentionRefreshView.setOnHeaderRefreshListener(this);
		attentionRefreshView.setOnFooterRefreshListener(this);
		attentionNoData = (TextView) attentionPage.findViewById(R.id.noData);
		attentionNoData.setText(R.string.No_Guanzhu);

		viewList.add(friendPage); // 好友
		viewList.add(attentionPage); // 关注
		viewList.add(fansPage); // 粉丝
		viewPager.setAdapter(new RelationAdapter(viewList));
		viewPager.setCurrentItem(0);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// one is the distance between adjacent tab positions and two is the distance from the
			// first tab to the third. Example: offset 120 and width 120 give one = 360 and two =
			// 720.
			int one = cursorOffset * 2 + cursorWidth;
			int two = one * 2;

			@Override
			public void onPageSelected(int arg0) {
				Animation animation = null;
				// Each case animates from the previous tab's x position to the new one's, then
				// loads the new page's first rows.
				switch (arg0) {
				case 0:
					if (currentTab == 1) {// 关注
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currentTab == 2) {// 粉丝
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					// The load runs before currentTab changes, but requestData captures
					// viewPager.getCurrentItem(), which is already the new page, and by the time
					// the reply arrives currentTab matches it.
					loadFriends();
					break;
				case 1:
					if (currentTab == 0) {// 好友
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currentTab == 2) {// 粉丝
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					loadAttention();
					break;
				case 2:
					if (currentTab == 0) {// 好友
						animation = new TranslateAnimation(0, two, 0, 0);
					} else if (currentTab == 1) {// 关注
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					loadFans();
					break;
				}

				currentTab = arg0;
				// fillAfter keeps the cursor at its end position after the 300 ms slide.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursorImage.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 好友列表项点击事件
	private void initItemClickListeners() {
		// Each row opens FriendInfoActivity for that user's UID, under request code 0 so
		// onActivityResult can reload the page afterwards.
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adpv, View view, int i, long l) {
				FriendsItem friend = (FriendsItem) adpv.getItemAtPosition(i);
				intent = new Intent(RelationActivity.this, FriendInfoActivity.class);
				intent.putExtra("UID", friend.getsUID());
				startActivityForResult(intent, 0);
			}
		});
		fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adpv, View view, int i, long l) {
				FriendsItem friend = (FriendsItem) adpv.getItemAtPosition(i);
				intent = new Intent(RelationActivity.this, FriendInfoActivity.class);
				intent.putExtra("UID", friend.getsUID());
				startActivityForResult(intent, 0);
			}
		});
		attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adpv, View view, int i, long l) {
				FriendsItem friend = (FriendsItem) adpv.getItemAtPosition(i);
				intent = new Intent(RelationActivity.this, FriendInfoActivity.class);
				intent.putExtra("UID", friend.getsUID());
				startActivityForResult(intent, 0);
			}
		});
	}

	// 点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves the back and menu buttons, the three tab labels, the two popup
			// rows and the delete icons in friend rows, dispatching by view id.
			if (view.getId() == R.id.imgBack) {
				finish();
			} else if (view.getId() == R.id.imgOpe) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(RelationActivity.this);
				// The popup rows get this same listener, which is why their ids are handled
				// further down.
				View menuRel = mLayoutInflater.inflate(R.layout.item_menu_relation, null);
				LinearLayout lineContact = (LinearLayout) menuRel.findViewById(R.id.lineContact);
				LinearLayout lineManual = (LinearLayout) menuRel.findViewById(R.id.lineManual);
				lineContact.setOnClickListener(clickListener);
				lineManual.setOnClickListener(clickListener);
				
				popupWindow = new SFPopupWindow(RelationActivity.this, menuRel, 
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
						menuRel.findViewById(R.id.pop_layout).getTop());
				// The popup drops below the menu button, shifted 85 dip to the left.
				popupWindow.showAsDropDown(findViewById(R.id.imgOpe), 
						(int) SFMobileUtil.dip2px(RelationActivity.this, -85), 0);

			} else if (view.getId() == R.id.lineContact) {
				intent = new Intent(RelationActivity.this, ContactsFriendActivity.class);
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
			} else if (view.getId() == R.id.lineManual) {
				intent = new Intent(RelationActivity.this, FindFriendActivity.class);
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
			} else if (view.getId() == R.id.txtFriend) {
				// Tab labels map to pages as friends 0, attention 1 and fans 2, matching the order
				// the pages were added in initViewPager.
				viewPager.setCurrentItem(0);
			} else if (view.getId() == R.id.txtFans) {
				viewPager.setCurrentItem(2);
			} else if (view.getId() == R.id.txtAttention) {
				viewPager.setCurrentItem(1);
			} else if (view.getId() == R.id.imgDelFriend) {// 删除好友
				// Deletion waits for the positive button of a confirmation dialog; the negative
				// button does nothing.
				DialogUtil.showAlertDialog(RelationActivity.this,
						R.mipmap.ic_launcher,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.Delete_Confirm),
						false, true, true,
						new AlertDialogFragment.DialogOnClickListener() {
							@Override
							public void onPositiveClick() {
								// The clicked icon's tag is parsed as a position in friendItems.
								deleteFriend(Integer.parseInt(view.getTag()
										.toString()));
							}

							@Override
							public void onNegativeClick() {
							}
						});
			}
		}
	};

	// 加载好友列表
	private void loadFriends() {
		// Clearing the list and notifying its adapter before the request removes the old rows
		// while the first page loads.
		startRowIndex = 0;
		if (!friendItems.isEmpty()) {
			friendItems.clear();
			((FriendsAdapter) friendListView.getAdapter()).notifyDataSetChanged();
		}
		// iType selects the list: 1 friends, 2 attention (loadAttention), 3 fans (loadFans); every
		// request asks for at most ten rows.
		requestData("3131", "method=3131&guid=" + getGUID() + "&iType=1" +
				"&startRowIndex=" + startRowIndex + "&maximumRows=10", true);
	}

	// 加载粉丝列表
	private void loadFans() {
		startRowIndex = 0;
		if (!fansItems.isEmpty()) {
			fansItems.clear();
			((FriendsAdapter) fansListView.getAdapter()).notifyDataSetChanged();
		}
		requestData("3131", "method=3131&guid=" + getGUID() + "&iType=3" +
				"&startRowIndex=" + startRowIndex + "&maximumRows=10", true);
	}

	// 加载关注列表
	private void loadAttention() {
		startRowIndex = 0;
		if (!attentionItems.isEmpty()) {
			attentionItems.clear();
			((FriendsAdapter) attentionListView.getAdapter()).notifyDataSetChanged();
		}
		requestData("3131", "method=3131&guid=" + getGUID() + "&iType=2" +
				"&startRowIndex=" + startRowIndex + "&maximumRows=10",
				true);
	}

	// 读取数据
	private void requestData(String iMCode, String data, boolean showWaiting) {
		if (showWaiting) {
			DialogUtil.showProgressDialog(this,
					R.anim.progress_circular,
					getResources().getString(R.string.Loading));

		}

		// The page that sent the request is recorded so a late reply for another page can be
		// discarded.
		final int requestTab = viewPager.getCurrentItem();
		SFAccessQueue.getInstance().setOnJsonCall(this, data, "", true, true,
				new ISFDataListener() {
					@Override
					public void onSuccess(Object t) {
						JSONObject jData = (JSONObject) t;
						handleResponse(jData);
					}

					@Override
					public void onFailure(int errorNum, String str) {
						DialogUtil.removeDialog(RelationActivity.this);
						toast(getResources().getString(R.string.Load_Error) + ":" + str);
					}

					private void handleResponse(JSONObject jData) {
						// The progress dialog is removed before the stale-reply check, so it
						// closes even when the reply is dropped.
						DialogUtil.removeDialog(RelationActivity.this);
						if (requestTab != currentTab)
							return;
						try {
							response = jData;
							// A reply without RowCount throws JSONException and shows the
							// load-error toast instead.
							totalCount = response.getInt("RowCount");
							// Rows go to the list of the tab showing when the reply arrives; a
							// reply for a tab no longer showing is dropped above.
							switch (currentTab) {
							case 0:
								parseFriends(friendItems);
								break;
							case 1:
								parseFriends(attentionItems);
								break;
							case 2:
								parseFriends(fansItems);
								break;
							}

							// startRowIndex still holds the offset of this request: 0 rebuilds the
							// page through refreshTabs, any other value appends through the shared
							// adapter.
							if (startRowIndex == 0) {
								refreshTabs();
							} else {
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							toast(R.string.Load_Error);
						}
					}
				});
	}

	// 解析好友数据
	private void parseFriends(List<FriendsItem> items) {
		if (null != response) {
			// Each element of the Value array becomes one FriendsItem; missing strings default to
			// empty and a missing KHXB defaults to 1.
			JSONArray jsonArray = response.optJSONArray("Value");
			if (jsonArray.length() > 0) {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						FriendsItem friendsItem = new FriendsItem();
						JSONObject infoObject = jsonArray.getJSONObject(i);
						friendsItem.setsUID(infoObject.optString("UID", ""));
						friendsItem.setsPHOTO(infoObject.optString("PHOTO", ""));
						friendsItem.setiKHXB(infoObject.optInt("KHXB", 1));
						friendsItem.setsKHNC(infoObject.optString("KHNC", ""));
						friendsItem.setsKHBZ(infoObject.optString("KHBZ", ""));
						friendsItem.setsTJSJ(infoObject.optString("TJSJ", ""));
						// QY1 and QY2 are joined with a space, so "A" and "B" give "A B", and two
						// missing values give a single space.
						friendsItem.setsQY(infoObject.optString("QY1", "") + " "
								+ infoObject.optString("QY2", ""));
						items.add(friendsItem);
					}
				} catch (JSONException e) {

				}

			}
		}

	}

	// 更新viewPager
	private void refreshTabs() {
		switch (currentTab) {
		case 0:
			// A non-empty list gets a new FriendsAdapter and hides the no-data text; an empty list
			// shows the no-data text and hides the refresh view. The tab label then gets
			// totalCount in parentheses and is coloured teal while the other two turn gray.
			if (!friendItems.isEmpty()) {
				// Only the friends page's adapter is given clickListener; the attention and fans
				// adapters get null.
				adapter = new FriendsAdapter(RelationActivity.this, friendItems, clickListener);
				friendListView.setAdapter(adapter);
				friendNoData.setVisibility(View.GONE);
				friendRefreshView.setVisibility(View.VISIBLE);
			} else { // 初始化数据显示为空
				friendListView.setEmptyView(friendNoData);
				friendNoData.setVisibility(View.VISIBLE);
				friendRefreshView.setVisibility(View.GONE);
			}

			friendTab.setText(getResources().getString(R.string.Friend) +
					"(" + totalCount + ")");
			friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.teal));
			fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.gray));
			attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.gray));
			break;
		case 1:
			if (!attentionItems.isEmpty()) {
				adapter = new FriendsAdapter(RelationActivity.this, attentionItems, null);
				attentionListView.setAdapter(adapter);
				attentionNoData.setVisibility(View.GONE);
				attentionRefreshView.setVisibility(View.VISIBLE);
			} else {
				attentionListView.setEmptyView(attentionNoData);
				attentionNoData.setVisibility(View.VISIBLE);
				attentionRefreshView.setVisibility(View.GONE);
			}
			attentionTab.setText(
					getResources().getString(R.string.Attention) + "(" + totalCount + ")");
			friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.gray));
			fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.gray));
			attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.teal));
			break;
		case 2:
			if (!fansItems.isEmpty()) {
				adapter = new FriendsAdapter(RelationActivity.this, fansItems, null);
				fansListView.setAdapter(adapter);
				fansNoData.setVisibility(View.GONE);
				fansRefreshView.setVisibility(View.VISIBLE);
			} else {
				fansListView.setEmptyView(fansNoData);
				fansNoData.setVisibility(View.VISIBLE);
				fansRefreshView.setVisibility(View.GONE);
			}
			fansTab.setText(
					getResources().getString(R.string.Fans) + "(" + totalCount + ")");
			friendTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.gray));
			fansTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.teal));
			attentionTab.setTextColor(ContextCompat.getColor(RelationActivity.this, R.color.gray));
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pulling up asks for the next rows of the current page (friends, attention or fans as
		// iType 1, 2 or 3). The footer indicator is closed after a fixed 5000 ms, whether or not a
		// request was sent or answered.
		switch (currentTab) {
		case 0:
			loadMore(1, friendItems);
			friendRefreshView.postDelayed(new Runnable() {// 刷新5000毫秒
				@Override
				public void run() {
					friendRefreshView.onFooterRefreshComplete();
				}
			}, 5000);
			break;
		case 1:
			loadMore(2, attentionItems);
			attentionRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					attentionRefreshView.onFooterRefreshComplete();
				}
			}, 5000);
			break;
		case 2:
			loadMore(3, fansItems);
			fansRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					fansRefreshView.onFooterRefreshComplete();
				}
			}, 5000);
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down waits 1000 ms, then reloads the current page from row 0 and closes the
		// header indicator at once, while the request is still pending.
		switch (currentTab) {
		case 0:
			friendRefreshView.postDelayed(new Runnable() {// 刷新1000毫秒
				@Override
				public void run() {
					loadFriends();
					friendRefreshView.onHeaderRefreshComplete();
				}
			}, 1000);
			break;
		case 1:
			attentionRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAttention();
					attentionRefreshView.onHeaderRefreshComplete();
				}
			}, 1000);
			break;
		case 2:
			fansRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadFans();
					fansRefreshView.onHeaderRefreshComplete();
				}
			}, 1000);
			break;
		}

	}

	// 加载更多
	private void loadMore(int iType, List<FriendsItem> items) {
		// The next offset is the number of rows already held. Example: 10 rows with totalCount 25
		// requests rows from 10; at 25 rows nothing is sent.
		startRowIndex = items.size();
		if (startRowIndex < totalCount) {
			requestData("3131", "method=3131&guid=" + getGUID() + "&iType=" +
					iType + "&startRowIndex=" + startRowIndex + "&maximumRows=10", false);
		}
	}

	// 删除好友
	private void deleteFriend(final int position) {
		// position indexes friendItems, so it must match the row the icon belongs to; request 3134
		// names the user by UID.
		final FriendsItem friend = friendItems.get(position);
		SFAccessQueue.getInstance().setOnJsonCall(this,
				"method=3134&guid=" + getGUID() + "&sUID=" + friend.getsUID(),
				"", true, true, 
				new ISFDataListener() {
					@Override
					public void onSuccess(Object t) {
						JSONObject j = (JSONObject) t;
						handleResponse(j);
					}

					@Override
					public void onFailure(int errorNum, String str) {
						toast(getResources().getString(R.string.Cancel_Attention_Error) + ":" + str);
					}

					private void handleResponse(JSONObject j) {
						// On success the same position is removed and the shared adapter is
						// notified to redraw the list.
						friendItems.remove(position);
						adapter.notifyDataSetChanged();
						toast(R.string.Cancel_Attention_Success);

					}
				});

	}
}
