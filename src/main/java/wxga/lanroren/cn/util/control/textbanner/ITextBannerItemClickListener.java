package wxga.lanroren.cn.util.control.textbanner;

/** A tap on the line of a TextBannerView that is showing. */
public interface ITextBannerItemClickListener {
	void onItemClick(String data, int position);
}
