/*
 * Drives an expandable list of devices grouped by category: groups supplies the header labels and
 * children holds, at the same index, the devices under each header. Each child row shows the
 * device name and an asset image, plus a bind icon whose state depends on whether a device with
 * the same nickName is in favorites. Clicks on that icon go to the shared listener, which receives
 * the icon with a map of the device's fields as its tag. Group and child views are reused through
 * holder objects stored as view tags.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFBitMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.DeviceDataInfo;
import wxga.lanroren.cn.model.DeviceDataInfo.DeviceDataInfos;

public class DeviceAllAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groups = new ArrayList<String>();
	/**
	 * Needs one inner list per entry in groups, since getChildrenCount and getChild index it by
	 * group position.
	 */
	private List<List<DeviceDataInfos>> children = new ArrayList<List<DeviceDataInfos>>();
	/**
	 * May be null; getChildView then shows every device with the enabled add icon.
	 */
	private List<DeviceDataInfos> favorites = new ArrayList<DeviceDataInfos>();
	private OnClickListener clickListener;

	public DeviceAllAdapter(Context context, OnClickListener clickListener,
							List<String> groups,
							List<List<DeviceDataInfo.DeviceDataInfos>> children,
							List<DeviceDataInfos> favorites) {
		this.context = context;
		this.clickListener = clickListener;
		this.groups = groups;
		this.children = children;
		this.favorites = favorites;
	}

	/** 组数量 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/** 每组中子元素的数量 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	/** 获取某个父项的数据 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/** 获取某个子项的数据 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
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

		GroupHolder groupHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_deviceall, null);
			groupHolder = new GroupHolder();
			groupHolder.categoryText = (TextView) convertView
					.findViewById(R.id.tvCategory);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.categoryText.setText(groups.get(groupPosition));
		return convertView;
	}

	/** 获取子view */
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		ChildHolder childHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_deviceall_child, null);
			childHolder = new ChildHolder();
			childHolder.nameText = (TextView) convertView
					.findViewById(R.id.txtName);
			childHolder.bindIcon = (ImageView) convertView
					.findViewById(R.id.imgBind);
			childHolder.picture = (ImageView) convertView
					.findViewById(R.id.imgPic);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		childHolder.nameText
				.setText(children.get(groupPosition).get(childPosition).nickName);
		// The bitmap comes from the assets path "jkjc/" plus the device's picName and is loaded
		// again on every bind.
		Bitmap bit = SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/"
				+ children.get(groupPosition).get(childPosition).picName);
		childHolder.picture.setImageBitmap(bit);
		// Reset to the enabled add state first, because a recycled view may still carry the
		// disabled state of another device.
		childHolder.bindIcon.setImageResource(R.drawable.add);
		childHolder.bindIcon.setEnabled(true);
		if (null != favorites) {
			for (int i = 0; i < favorites.size(); i++) {
				// Matches by nickName with equals, so a null nickName in favorites throws
				// NullPointerException; the first match switches to add_off, disables the icon and
				// ends the loop.
				if (favorites
						.get(i)
						.nickName
						.equals(children.get(groupPosition).get(childPosition).nickName)) {
					childHolder.bindIcon.setImageResource(R.drawable.add_off);
					childHolder.bindIcon.setEnabled(false);
					break;
				} else {
					childHolder.bindIcon.setImageResource(R.drawable.add);
				}
			}
		} else {
			childHolder.bindIcon.setImageResource(R.drawable.add);
		}
		// Built anew on each bind so the listener reading the icon's tag gets the fields of the
		// device now shown, not of one the view showed earlier.
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", "");
		param.put("nickName",children.get(groupPosition).get(childPosition).nickName);
		param.put("standardName",children.get(groupPosition).get(childPosition).standardName);
		param.put("Address",children.get(groupPosition).get(childPosition).Address);
		param.put("picName",children.get(groupPosition).get(childPosition).picName);
		param.put("category",children.get(groupPosition).get(childPosition).category);
		childHolder.bindIcon.setTag(param);
		// Set even when the icon is disabled; a disabled view does not deliver clicks, so devices
		// already in favorites produce none.
		childHolder.bindIcon.setOnClickListener(clickListener);

		return convertView;
	}

	/** 子项是否可选中，如果需要设置子项的点击事件，需要返回true */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows themselves cannot be selected; interaction goes only through the bind icon's
		// listener.
		return false;
	}

	private class GroupHolder {
		TextView categoryText;
	}

	private class ChildHolder {
		TextView nameText;
		ImageView bindIcon;
		ImageView picture;
	}
}
