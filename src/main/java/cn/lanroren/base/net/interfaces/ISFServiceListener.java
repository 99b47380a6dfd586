/*
 * Receives a raw service response with its cache key and cached text, or an error.
 */
package cn.lanroren.base.net.interfaces;

public interface ISFServiceListener {
    public void onSuccess(String code, Object response, String cache);
    public void onFailure(int error,String msg);
}
