/*
 * Shows a list of strings as one-line TextViews inside a ViewFlipper that fades from one line to
 * the next every 3000 ms once started. setDatas rebuilds the lines and leaves flipping stopped, so
 * startViewAnimator has to be called after it. A tap on the flipper passes the shown line and its
 * index to the listener.
 */
package wxga.lanroren.cn.util.control.textbanner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/** One line of text at a time, turning to the next line every few seconds. */
public class TextBannerView extends RelativeLayout {
	private static final int INTERVAL = 3000;
	private final ViewFlipper flipper;
	private final List<String> datas = new ArrayList<>();
	private ITextBannerItemClickListener listener;

	public TextBannerView(Context context) {
		this(context, null);
	}

	public TextBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		flipper = new ViewFlipper(context);
		flipper.setFlipInterval(INTERVAL);
		flipper.setInAnimation(context, android.R.anim.fade_in);
		flipper.setOutAnimation(context, android.R.anim.fade_out);
		addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		flipper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The displayed child index equals the position in datas because setDatas adds one
				// view per entry, in list order. The size check also covers an empty list, where
				// there is no line to report.
				int position = flipper.getDisplayedChild();
				if (listener != null && position < datas.size()) {
					listener.onItemClick(datas.get(position), position);
				}
			}
		});
	}

	public void setDatas(List<String> list) {
		// Flipping stays stopped after the new lines are added, so callers start it again with
		// startViewAnimator.
		flipper.stopFlipping();
		flipper.removeAllViews();
		datas.clear();
		datas.addAll(list);
		for (String text : datas) {
			TextView line = new TextView(getContext());
			line.setText(text);
			line.setSingleLine(true);
			line.setEllipsize(TextUtils.TruncateAt.END);
			line.setGravity(Gravity.CENTER_VERTICAL);
			flipper.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setItemOnClickListener(ITextBannerItemClickListener listener) {
		this.listener = listener;
	}

	public void startViewAnimator() {
		// With one line or none there is nothing to turn to. The isFlipping check leaves a running
		// flipper alone when this is called again.
		if (datas.size() > 1 && !flipper.isFlipping()) {
			flipper.startFlipping();
		}
	}

	public void stopViewAnimator() {
		flipper.stopFlipping();
	}
}
