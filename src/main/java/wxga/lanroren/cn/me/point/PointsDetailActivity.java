/*
 * Shows the user's photo, remaining points and a paged list of point records. Method 3161 returns
 * the records ten at a time and method 3162 returns the points balance, both requested in
 * onCreate. The items list, rowIndex and adapter are shared between the request, parse and display
 * steps. rowIndex 0 marks a first page, which builds a new adapter or shows the empty view; any
 * other value appends rows and notifies the existing adapter. Pulling down reloads from row 0, and
 * pulling up asks for the next page starting after the rows already held.
 */
package wxga.lanroren.cn.me.point;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PointsDetailAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.model.PointsDetailItem;
import wxga.lanroren.cn.util.ShareUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class PointsDetailActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Latest reply to a detail request; handleDetails stores it here before parseDetailItems reads
	 * it.
	 */
	private JSONObject response;
	private ImageView photoView;
	private TextView remainingPointsText, noDataView;
	private ListView detailListView;
	private PullToRefreshView refreshView;
	private PointsDetailAdapter adapter;
	/**
	 * Holds every page loaded so far. The adapter is built over this same list, so appending to it
	 * and calling notifyDataSetChanged is enough to show new rows.
	 */
	private List<PointsDetailItem> items = new ArrayList<PointsDetailItem>();
	/**
	 * Start row of the request in flight. handleDetails checks it to tell a first page (0) from an
	 * appended page.
	 */
	private int rowIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pointsdetail);
		// The transparent title bar is applied only when getSysType returns non-zero.
		if (StatusBarUtil.getSysType(this) != 0) {
			StatusBarUtil.transparencyBar(PointsDetailActivity.this, findViewById(R.id.relTitleLay), true);
		}
		initViews();
		// The photo id is read from the "WXGAhealth" preferences; with no stored value the URL
		// ends in "?id=".
		String pUrl = Constant.Photo_URL + "?id=" + new ShareUtil(PointsDetailActivity.this,
				"WXGAhealth").getStringValue("photo", "");
		// The application context ties the load to the app rather than this activity. The
		// SimpleTarget puts the drawable on photoView by hand, and the placeholder and error
		// images are the same drawable.
		Glide.with(getApplicationContext()).load(pUrl).placeholder(R.drawable.photo1).error(R.drawable.photo1)
				.into(new SimpleTarget<GlideDrawable>() {
					@Override
					public void onResourceReady(GlideDrawable arg0, GlideAnimation<? super GlideDrawable> arg1) {
						showDrawable(arg0, arg1);
					}

					private void showDrawable(GlideDrawable arg0, GlideAnimation<? super GlideDrawable> arg1) {
						photoView.setImageDrawable(arg0);
					}
				});
		loadRemainingPoints();
		reloadDetails();
	}

	private void initViews() {
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.My_Points);
		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
		photoView = (ImageView) findViewById(R.id.imgPhoto);
		remainingPointsText = (TextView) findViewById(R.id.txtRemainingPoints);
		((TextView) findViewById(R.id.txtPointsrule)).setOnClickListener(clickListener);
		refreshView = (PullToRefreshView) findViewById(R.id.PointsDetailRefreshView);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		detailListView = (ListView) findViewById(R.id.lvPointsDetail);
		noDataView = (TextView) findViewById(R.id.txtNoData);
	}

	// 获取积分明细列表数据
	private void reloadDetails() {
		// Resetting to 0 makes handleDetails treat the reply as a first page and rebuild the
		// adapter or empty view.
		rowIndex = 0;
		// Clearing and notifying right away stops old rows from staying on screen while the reload
		// is pending.
		if (!items.isEmpty()) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		requestDetailPage("3161",
				"method=3161&guid=" + getGUID() + "&startRowIndex=" + rowIndex + "&maximumRows=10", true);
	}

	// 获取剩余积分
	private void loadRemainingPoints() {
		String url = "method=3162&guid=" + getGUID();
		SFAccessQueue.getInstance().setOnJsonCall(PointsDetailActivity.this, url, "", true, true,
				new ISFDataListener() {
					@Override
					public void onSuccess(Object data) {
						setRemainingPoints((JSONObject) data);
					}

					private void setRemainingPoints(JSONObject response) {
						try {
							remainingPointsText.setText(response.getString("Value"));
						} catch (JSONException e) {
							e.printStackTrace();
							toast(R.string.Load_Error);
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						toast(errorMsg);
					}
				});
	}

	private void requestDetailPage(String method, String url, boolean dealdialog) {
		// Only reloads pass true; footer page loads run without the progress dialog.
		if (dealdialog)
			DialogUtil.showProgressDialog(PointsDetailActivity.this, R.anim.progress_circular, getResources()
					.getString(R.string.Loading));

		SFAccessQueue.getInstance().setOnJsonCall(PointsDetailActivity.this, url, "", true, true,
				new ISFDataListener() {
					@Override
					public void onSuccess(Object data) {
						handleDetails((JSONObject) data);
					}

					private void handleDetails(JSONObject response) {
						// The dialog is removed on both success and failure, before any parsing.
						DialogUtil.removeDialog(PointsDetailActivity.this);
						try {
							PointsDetailActivity.this.response = response;
							parseDetailItems();
							// On a first page refreshListView picks between a new adapter and the
							// empty view; later pages only need the adapter told that rows were
							// appended.
							if (rowIndex == 0)
								refreshListView();
							else
								adapter.notifyDataSetChanged();
						} catch (Exception e) {
							toast(R.string.Load_Error);
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						DialogUtil.removeDialog(PointsDetailActivity.this);
						toast(getResources().getString(R.string.Load_Error) + ":" + errorMsg);
					}
				});
	}

	/**
	 * Compares the page size with 10. Exactly 10 entries are appended with no message. With 1 to 9
	 * entries, say 7, all 7 are appended and the AllLoad toast shows that the end was reached. An
	 * empty array only shows that toast.
	 */
	private void parseDetailItems() {
		if (response != null) {
			JSONArray value = response.optJSONArray("Value");
			int size = 10;
			if (value.length() == size) {
				for (int i = 0; i < size; i++)
					parseDetailItem(i, value);
			} else if (value.length() > 0 && value.length() < size) {
				for (int i = 0; i < value.length(); i++)
					parseDetailItem(i, value);
				toast(R.string.AllLoad);
			} else if (value.length() == 0) {
				toast(R.string.AllLoad);
			}
		}
	}

	/**
	 * Missing fields become empty strings. An entry that is not a JSON object is logged and
	 * skipped, so the page adds one row fewer.
	 */
	private void parseDetailItem(int i, JSONArray value) {
		PointsDetailItem pdi = new PointsDetailItem();
		try {
			JSONObject jo = value.getJSONObject(i);
			pdi.setJFLX(jo.optString("JFLX_Text", ""));
			pdi.setJFSJ(jo.optString("JFSJ", ""));
			pdi.setJFSL(jo.optString("JFSL", ""));
			pdi.setLJJF(jo.optString("LJJF", ""));
			items.add(pdi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new adapter is built over the shared items list only when it has rows; otherwise
	 * noDataView is made the list's empty view and shown.
	 */
	private void refreshListView() {
		if (!items.isEmpty()) {
			adapter = new PointsDetailAdapter(items, PointsDetailActivity.this);
			detailListView.setAdapter(adapter);
			noDataView.setVisibility(View.GONE);
		} else {
			detailListView.setEmptyView(noDataView);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();
			} else if (v.getId() == R.id.txtPointsrule) {
				gotoActivity(PointsRuleActivity.class);
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page starts at the count already held. For example, after 20 rows the request
		// asks for startRowIndex=20 with maximumRows=10.
		rowIndex = items.size();
		requestDetailPage("3161",
				"method=3161&guid=" + getGUID() + "&startRowIndex=" + rowIndex + "&maximumRows=10", false);
		// The footer indicator closes after a fixed 3 seconds, whether or not the page has arrived
		// by then.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.onFooterRefreshComplete();
			}
		}, 3000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The reload is delayed 3 seconds. The header indicator closes as soon as the request is
		// sent, not when the reply comes back.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				reloadDetails();
				refreshView.onHeaderRefreshComplete();
			}
		}, 3000);
	}
}
