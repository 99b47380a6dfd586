/*
 * Lists the user's devices, each row showing the nickname, a label chosen from the category code,
 * an image from assets under "jkjc/", and a bind button. The button is tagged with its row
 * position so the shared click listener can look the device up in the same list. Row views are
 * reused through an ItemHolder kept as the view tag.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.util.SFBitMapUtil;

import java.util.ArrayList;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.model.DeviceDataInfo.DeviceDataInfos;

public class DeviceMyAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceDataInfos> items;
	private OnClickListener clickListener;

	/**
	 * The list is kept by reference, so later changes to it show on the next bind.
	 */
	public DeviceMyAdapter(Context context, ArrayList<DeviceDataInfos> arrayList,
						   OnClickListener clickListener) {
		super();
		this.context = context;
		this.items = arrayList;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they shift whenever items are inserted or removed ahead of a row.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemHolder itemHolder = null;
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.item_devicemy,
					null);
			itemHolder = new ItemHolder();
			itemHolder.nameText = (TextView) convertView
					.findViewById(R.id.txtName);
			itemHolder.categoryText = (TextView) convertView
					.findViewById(R.id.txtTitle);
			itemHolder.picture = (ImageView) convertView
					.findViewById(R.id.imgPic);
			itemHolder.bindButton = (Button) convertView
					.findViewById(R.id.btnBind);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		DeviceDataInfos device = items.get(position);
		itemHolder.nameText.setText(device.nickName);
		String category = device.category;
		// Only "sport", "fat", "bp" and "bg" set a label; any other category clears the text here. A
		// null category throws, because a String switch calls hashCode.
		switch(category) {
			case "sport":
				itemHolder.categoryText.setText("运动");
				break;
			case "fat":
				itemHolder.categoryText.setText("体质");
				break;
			case "bp":
				itemHolder.categoryText.setText("血压");
				break;
			case "bg":
				itemHolder.categoryText.setText("血糖");
				break;
			default:
				itemHolder.categoryText.setText("");
				break;
		}
		Bitmap bit = SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/"
				+ device.picName);
		itemHolder.picture.setImageBitmap(bit);
		// Stored as a boxed Integer, so the listener casts getTag() to Integer and indexes the
		// same list; it is set on every bind so a recycled button points at its current position.
		itemHolder.bindButton.setTag(position);
		itemHolder.bindButton.setOnClickListener(clickListener);
		return convertView;
	}

	class ItemHolder {
		TextView nameText;
		TextView categoryText;
		ImageView picture;
		Button bindButton;
	}
}
