/*
 * Presenter contract declaring one no-argument unSubscribe method.
 */
package cn.lanroren.notify.base;

public interface BasePresenter {
    void unSubscribe();
}
