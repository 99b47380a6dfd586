/*
 * Drives an expandable list of six fixed meals of a day, with names and icons taken from two
 * parallel arrays and dietGroups supplying, at the same index, the foods logged under each meal.
 * Each meal header shows the sum of its foods' rounded calories and a button tagged with the meal
 * name that goes to the shared click listener; each child row shows one food's name, amount with
 * unit, and rounded calories. Both views are inflated anew on every call instead of reusing
 * convertView.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.DietData.DietDataInfo;

public class DietWordAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<DietDataInfo> dietGroups = new ArrayList<DietDataInfo>();
	/**
	 * The group count comes from this array, and groupIcons must keep the same order and length
	 * because both are indexed by group position.
	 */
	private String[] groupNames = {"早餐", "早加餐", "午餐","午加餐", "晚餐", "晚加餐"};
	private int[] groupIcons = { R.drawable.icon_fsr_breakfast,
			R.drawable.icon_fsr_breakfastadd, R.drawable.icon_fsr_lunch,
			R.drawable.icon_fsr_lunchadd, R.drawable.icon_fsr_supper,
			R.drawable.icon_fsr_snacks };
	private OnClickListener clickListener;

	public DietWordAdapter(Context context,
						   ArrayList<DietDataInfo> dietGroups, OnClickListener clickListener) {
		this.context = context;
		this.dietGroups = dietGroups;
		this.clickListener = clickListener;
	}

	/** 组数量 */
	@Override
	public int getGroupCount() {
		return this.groupNames.length;
	}

	/** 每组中子元素的数量 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A meal with no entry in dietGroups, or whose Value is null, has no children.
		if(groupPosition >= this.dietGroups.size() || this.dietGroups.get(groupPosition).Value == null)
			return 0;
		else
			return this.dietGroups.get(groupPosition).Value.size();
	}

	/** 获取某个父项的数据 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/** 获取某个子项的数据 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/** 获取组id */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/** 获取某个子项的ID */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/** 获取组view */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		convertView = View.inflate(this.context, R.layout.item_diet_parent,
				null);
		// 初始化组view的各控件
		RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.rlGroup);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		ImageView btnIcon = (ImageView) convertView.findViewById(R.id.imgBtn);
		TextView tvCategory = (TextView) convertView.findViewById(R.id.txtCateGory);
		TextView tvSsrl = (TextView) convertView.findViewById(R.id.txtSSRL);
		TextView txtIcon = (TextView) convertView.findViewById(R.id.txtIcon);

		ivIcon.setImageResource(this.groupIcons[groupPosition]);
		// Tagging with the meal name lets the single listener tell which meal's button was
		// pressed.
		btnIcon.setTag(groupNames[groupPosition]);
		btnIcon.setOnClickListener(clickListener);
		tvCategory.setText(this.groupNames[groupPosition]);
		int rlTotal = 0;
		// With an empty dietGroups, rlTotal stays 0 and the header shows no calorie total.
		if(dietGroups.size() > 0) {
			if(dietGroups.get(groupPosition).Value != null) {
				for(int i = 0; i < dietGroups.get(groupPosition).Value.size(); i++) {
					// Each SSRL is rounded half up before summing, so the total is a sum of whole
					// numbers; e.g. 120.4 and 80.5 give 120 + 81 = 201.
					rlTotal = rlTotal + Integer.valueOf(
							new BigDecimal(
									dietGroups.get(groupPosition).Value.get(i).SSRL)
									.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
				}
			}
		}
		// A zero total, including a meal with no foods, hides both the number and the Kcal label;
		// fresh inflation means no branch has to restore visibility.
		if(rlTotal == 0) {
			tvSsrl.setVisibility(View.GONE);
			txtIcon.setVisibility(View.GONE);
		}
		else {
			tvSsrl.setText(String.valueOf(rlTotal));
			txtIcon.setText("Kcal");
		}

		return convertView;
	}

	/** 获取子view */
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		convertView = View.inflate(this.context, R.layout.item_diet_children,
				null);
		// 初始化子view的各控件
		TextView tvTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView tvSssl = (TextView) convertView.findViewById(R.id.txtSSSL);
		TextView tvSsrl = (TextView) convertView.findViewById(R.id.txtSSRL);
		TextView txtIcon = (TextView) convertView.findViewById(R.id.txtIcon);
		View vp = convertView.findViewById(R.id.vp);

		// 获取子数据实体
		String name = this.dietGroups.get(groupPosition).Value.get(childPosition).CPMC;
		int sssl = this.dietGroups.get(groupPosition).Value.get(childPosition).SSSL;
		String ssrl = new BigDecimal(
				this.dietGroups.get(groupPosition).Value.get(childPosition).SSRL)
				.setScale(0, BigDecimal.ROUND_HALF_UP) + "";
		String sldw = this.dietGroups.get(groupPosition).Value.get(childPosition).SLDW_Text;
		// Only the last food of a meal shows vp; every other row keeps the layout's default
		// visibility because each row is newly inflated.
		if(dietGroups.get(groupPosition).Value.size()-1 == childPosition){
			vp.setVisibility(View.VISIBLE);
		}

		tvTitle.setText(name);
		txtIcon.setText("Kcal");
		// The amount and the unit text are joined with no space between them.
		tvSssl.setText(sssl + sldw);
		tvSsrl.setText(ssrl);

		return convertView;
	}

	/** 子项是否可选中，如果需要设置子项的点击事件，需要返回true */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows be selected and receive child click events.
		return true;
	}

}
