package cn.lanroren.control.cardgallery;

/** Told the position of the card that a CardScaleHelper has settled on. */
public interface ICurrentItemChanged {
    void onCurrentItemChange(int position);
}
