package cn.lanroren.notify.base;

/**
 * T is the presenter type handed to this view.
 */
public interface BaseView<T> {
    /**
     * 设置 View 对应的 Presenter
     */
    void setPresenter(T presenter);
}
