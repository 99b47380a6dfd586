/*
 * Wraps one configured ISFService as a Runnable for the request queue. The constructor pushes
 * context, URL, request data, cache flag, method and listener into the service, and run calls its
 * execute on a worker thread. The optional setters only take effect if they are called before the
 * item runs.
 */
package cn.lanroren.base.net;

import android.content.Context;

import cn.lanroren.base.net.interfaces.ISFService;
import cn.lanroren.base.net.interfaces.ISFServiceListener;

public class SFAccessItem implements Runnable {

	private ISFService service;

	public SFAccessItem(Context context, ISFService service, String serviceUrl, Object requestData,
			boolean isCache, String method, ISFServiceListener listener) {
		this.service = service;
		this.service.setContext(context);
		this.service.setRequestData(requestData);
		this.service.setUseCache(isCache);
		this.service.setUrl(serviceUrl);
		this.service.setMethod(method);
		this.service.setListener(listener);
	}

	public void setMethodId(String methodId) {
		service.setMethodId(methodId);
	}

	public void setCacheId(String cacheId) {
		service.setCacheId(cacheId);
	}

	public void setRemark(String remark) {
		service.setRemark(remark);
	}

	@Override
	public void run() {
		// Runs on an executor thread, so the service's work and listener calls start off the
		// caller's thread.
		service.execute();
	}

}
