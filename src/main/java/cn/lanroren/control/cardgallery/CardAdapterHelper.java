package cn.lanroren.control.cardgallery;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cards of a horizontal card gallery: each card is as wide as the list less the page
 * padding and the part of the neighbouring cards left showing on both sides (both in dp), and as
 * high as its width times the given ratio. The first and last cards get the extra margin that lets
 * them stand in the middle.
 */
public class CardAdapterHelper {
    private int pagePadding = 15;
    private int showLeftCardWidth = 15;

    public void setPagePadding(int dp) {
        pagePadding = dp;
    }

    public void setShowLeftCardWidth(int dp) {
        showLeftCardWidth = dp;
    }

    public void onCreateViewHolder(ViewGroup parent, View itemView, double ratio) {
        float density = parent.getResources().getDisplayMetrics().density;
        int width = parent.getWidth() - (int) (2 * (pagePadding + showLeftCardWidth) * density);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, (int) (width * ratio));
        itemView.setLayoutParams(params);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        float density = itemView.getResources().getDisplayMetrics().density;
        int padding = (int) (pagePadding * density / 2);
        int edge = (int) ((pagePadding + showLeftCardWidth) * density);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.leftMargin = position == 0 ? edge : padding;
        params.rightMargin = position == itemCount - 1 ? edge : padding;
        itemView.setLayoutParams(params);
    }
}
