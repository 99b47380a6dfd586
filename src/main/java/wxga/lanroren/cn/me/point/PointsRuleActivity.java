/*
 * Loads the points rules once in onCreate with method 3163 and lists them. The reply's "Value"
 * array is parsed into rule items, each holding the JFMC and GZSM strings, and those items are
 * bound to the list through a new adapter. A progress dialog covers the request and is removed in
 * both callbacks. The back button closes the screen.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PointsRuleAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.model.PointsRuleItem;
import wxga.lanroren.cn.util.StatusBarUtil;

public class PointsRuleActivity extends BaseActivity {
	/**
	 * Reply kept on the activity so parseRules can read it after handleResponse stores it.
	 */
	private JSONObject response;
	private ListView ruleListView;
	/**
	 * Filled by parseRuleItem. The request is made only once per activity, so entries are not
	 * appended twice.
	 */
	private List<PointsRuleItem> items = new ArrayList<PointsRuleItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pointsrule);
		if (StatusBarUtil.getSysType(this) != 0) {
			StatusBarUtil.transparencyBar(PointsRuleActivity.this, findViewById(R.id.relTitleLay), true);
		}
		initViews();
		requestRules();
	}

	private void initViews() {
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.points_rule);
		((ImageView) findViewById(R.id.imgBack)).setOnClickListener(clickListener);
		ruleListView = (ListView) findViewById(R.id.lvPointsRule);
	}

	private void requestRules() {
		String url = "method=3163&guid=" + getGUID();
		// The dialog is shown before the call so it covers the whole round trip.
		DialogUtil.showProgressDialog(PointsRuleActivity.this, R.anim.progress_circular, getResources().getString(
				R.string.Loading));
		SFAccessQueue.getInstance().setOnJsonCall(PointsRuleActivity.this, url, "", true, true,
				new ISFDataListener() {
					@Override
					public void onSuccess(Object data) {
						handleResponse((JSONObject) data);
					}

					private void handleResponse(JSONObject response) {
						DialogUtil.removeDialog(PointsRuleActivity.this);
						try {
							// Stored before parsing, because parseRules reads the field rather
							// than taking a parameter.
							PointsRuleActivity.this.response = response;
							parseRules();
							// Parsing and binding share one try, so any exception in either, such
							// as a missing "Value" array, ends in the Load_Error toast.
							bindAdapter();
						} catch (Exception e) {
							toast(R.string.Load_Error);
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						DialogUtil.removeDialog(PointsRuleActivity.this);
						toast(errorMsg);
					}
				});
	}

	private void parseRules() {
		if (response != null) {
			JSONArray value = response.optJSONArray("Value");
			// An empty array adds nothing and leaves the list unbound.
			if (value.length() > 0) {
				for (int i = 0; i < value.length(); i++)
					parseRuleItem(i, value);
			}
		}
	}

	/**
	 * Missing fields become empty strings; an entry that is not a JSON object is logged and
	 * dropped.
	 */
	private void parseRuleItem(int i, JSONArray value) {
		PointsRuleItem pri = new PointsRuleItem();
		try {
			JSONObject jo = value.getJSONObject(i);
			pri.setsJFMC(jo.optString("JFMC", ""));
			pri.setsGZSM(jo.optString("GZSM", ""));
			items.add(pri);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no rules no adapter is set, so the list stays blank and has no empty-state view.
	 */
	private void bindAdapter() {
		if (!items.isEmpty()) {
			PointsRuleAdapter adapter = new PointsRuleAdapter(PointsRuleActivity.this, items);
			ruleListView.setAdapter(adapter);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();
			}
		}
	};
}
