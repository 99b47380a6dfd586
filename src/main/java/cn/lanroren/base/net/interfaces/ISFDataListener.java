/*
 * Callback that receives either a parsed result or an error code with its message.
 */
package cn.lanroren.base.net.interfaces;

public interface ISFDataListener<M> {
    public void onSuccess(M data);

    public void onFailure(int error, String msg);
}
