/*
 * Configures one remote call: the setters supply context, endpoint, method, request data, cache
 * options and the listener, and then execute performs the call.
 */
package cn.lanroren.base.net.interfaces;

import android.content.Context;

public interface ISFService {
    public void setContext(Context context);

    public void setUseCache(boolean use);

    public void setUrl(String url);

    public void setMethod(String method);

    public void setListener(ISFServiceListener listener);

    public void setMethodId(String id);

    public void setRequestData(Object requestData);

    public void setCacheId(String id);

    public void setRemark(String remark);

    public void execute();
}
