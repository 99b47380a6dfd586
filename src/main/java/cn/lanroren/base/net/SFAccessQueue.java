/*
 * Turns each kind of request (web-service JSON or entity calls, image, photo, body-check and file
 * downloads, uploads and HTTP JSON) into an SFAccessItem. Each item is wrapped in a FutureTask and
 * put on the unbounded taskQueue. A dispatcher started in the constructor holds one executor
 * thread, taking tasks from taskQueue forever and handing them to the thread pool. Tasks the pool
 * rejects are wrapped again and put back on taskQueue for another try. If a caller is interrupted
 * while enqueuing, its listener receives ERROR_JOIN_QUEUE.
 */
package cn.lanroren.base.net;

import android.content.Context;
import android.text.TextUtils;

import cn.lanroren.base.enums.ErrorCode;
import cn.lanroren.base.net.http.SFHttpJsonListener;
import cn.lanroren.base.net.http.SFHttpJsonService;
import cn.lanroren.base.net.http.file.SFGetFileListener;
import cn.lanroren.base.net.http.file.SFGetFileService;
import cn.lanroren.base.net.http.image.SFGetImageListener;
import cn.lanroren.base.net.http.image.SFGetImageService;
import cn.lanroren.base.net.http.image.SFUploadImageListener;
import cn.lanroren.base.net.http.image.SFUploadImageService;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.net.soap.SFEntityListener;
import cn.lanroren.base.net.soap.SFJsonListener;
import cn.lanroren.base.net.soap.SFJsonService;
import cn.lanroren.base.util.Constant;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SFAccessQueue {

	private static SFAccessQueue instance;

	/**
	 * Unbounded; the public methods never submit to the executor directly, only through this
	 * queue.
	 */
	private LinkedBlockingQueue<Future<?>> taskQueue = new LinkedBlockingQueue<Future<?>>();
	private ThreadPoolExecutor executor;

	private SFAccessQueue() {
		// The pool rejects a task when all 10 threads are busy and its 4 waiting slots are full.
		// The runnable is then wrapped in a new FutureTask and queued again, so it is retried
		// rather than dropped.
		RejectedExecutionHandler handler = new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				try {
					taskQueue.put(new FutureTask<Object>(r, null) {
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		// Threads start up to 4, then up to 4 tasks wait, then extra threads start up to 10, and
		// after that tasks are rejected. Idle extra threads end after 10 seconds, and one core
		// thread is always held by the dispatcher below.
		executor = new ThreadPoolExecutor(4, 10, 10l, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(4), handler);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs for the life of the process, so the thread it occupies is never returned to
				// the pool.
				while (true) {
					FutureTask<?> task = null;
					try {
						// The cast holds because enqueue and the rejection handler only put
						// FutureTasks. After an interrupt, task stays null and the loop continues.
						task = (FutureTask<?>) taskQueue.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (task != null) {
						executor.execute(task);
					}
				}
			}
		});
	}

	public static SFAccessQueue getInstance() {
		if (instance == null) {
			instance = new SFAccessQueue();
		}
		return instance;
	}

	/**
	 * Splits "a=1&method=Login&x=2" on & and = and returns "Login". The first key that merely
	 * contains "method" matches, so "submethod=x" counts too. A matching key with no value yields
	 * "", and "method=a=b" yields "a".
	 */
	private String parseMethodName(String requestData) {
		String methodName = "";
		String data[] = requestData.split("&");
		for (String str : data) {
			String field[] = str.split("=");
			if (field[0].indexOf("method") != -1) {
				methodName = field.length > 1 ? field[1].trim() : "";
				break;
			}
		}

		return methodName;
	}

	private <T> void enqueue(FutureTask<T> task) throws InterruptedException {
		taskQueue.put(task);
	}

	/**
	 * isCache with isOwn gives "WebCall", isCache alone gives "WebCallAsync", and without isCache
	 * the result is "Consulting" whatever isOwn is.
	 */
	private String getCallType(boolean isCache, boolean isOwn) {
		String method = "";
		if (isCache) {
			method = isOwn ? "WebCall" : "WebCallAsync";
		} else {
			method = "Consulting";
		}
		return method;
	}

	/**
	 * json方式调用WebService
	 * 
	 * @param context
	 * @param requestData
	 *            请求数据
	 * @param cacheKey
	 *            缓存键值
	 * @param isCache
	 *            是否缓存
	 * @param isOwn
	 *            是否使用独立return
	 * @param listener
	 */
	@SuppressWarnings("rawtypes")
	public <M> void setOnJsonCall(Context context, String requestData, String cacheKey,
			boolean isCache, boolean isOwn, ISFDataListener listener) {
		try {
			SFJsonListener jsonListener = new SFJsonListener(context, listener);
			SFJsonService service = new SFJsonService();
			String method = this.getCallType(isCache, isOwn);
			SFAccessItem accessItem = new SFAccessItem(context, service, Constant.SERVICE_URL,
					requestData, !TextUtils.isEmpty(cacheKey), method, jsonListener);
			// The method name parsed from requestData becomes the service's method id.
			accessItem.setMethodId(parseMethodName(requestData));
			// The FutureTask's result is null; results reach the caller only through the listener.
			enqueue(new FutureTask<SFJsonListener>(accessItem, null));
		} catch (InterruptedException e) {
			// The caller's listener gets the queue-join error code and a fixed message, here on
			// the calling thread.
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 实体方式调用WebService数据
	 * 
	 * @param context
	 * @param requestData
	 *            请求数据
	 * @param cacheKey
	 *            缓存键值
	 * @param isCache
	 *            是否缓存
	 * @param isOwn
	 *            是否使用独立return
	 * @param model
	 *            实体对象
	 * @param listener
	 */
	@SuppressWarnings("rawtypes")
	public <M> void setOnEntityCall(Context context, String requestData, String cacheKey,
			boolean isCache, boolean isOwn, Class<M> model, ISFDataListener listener) {
		try {
			// The model class goes to the listener, not the service. Unlike setOnJsonCall, no
			// method id is set.
			SFEntityListener entityListener = new SFEntityListener(model, listener);
			SFJsonService service = new SFJsonService();
			String method = this.getCallType(isCache, isOwn);
			SFAccessItem accessItem = new SFAccessItem(context, service, Constant.SERVICE_URL,
					requestData, !TextUtils.isEmpty(cacheKey), method, entityListener);
			enqueue(new FutureTask<SFEntityListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 服务器获取指定图片
	 * 
	 * @param context
	 * @param format
	 *            图片类型
	 * @param id
	 *            图片ID
	 * @param requestData
	 *            请求数据
	 * @param isCache
	 *            是否缓存
	 * @param isOwn
	 * @param listener
	 */
	public void setOnGetImage(Context context, String format, String id, String requestData,
			boolean isCache, boolean isOwn, ISFDataListener listener) {
		try {
			SFGetImageListener imageListener = new SFGetImageListener(context, listener);
			SFGetImageService service = new SFGetImageService();
			// For id "42" and format "png", the request is "id=42&type=png" and the cache id is
			// "42.png". Caching is fixed on and the method is empty.
			SFAccessItem accessItem = new SFAccessItem(context, service, Constant.Media_URL,
					"id=" + id + "&type=" + format, true, "", imageListener);
			accessItem.setCacheId(id + "." + format);
			// The caller's requestData is passed as the remark, not as the request body.
			accessItem.setRemark(requestData);
			enqueue(new FutureTask<SFGetImageListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 服务器获取指定头像
	 * 
	 * @param context
	 * @param id
	 * @param requestData
	 * @param isOwn
	 * @param isSelf
	 * @param listener
	 */
	public void setOnGetPhoto(Context context, String id, String requestData, boolean isOwn,
			boolean isSelf, ISFDataListener listener) {
		try {
			SFGetImageListener imageListener = new SFGetImageListener(context, listener);
			SFGetImageService service = new SFGetImageService();
			SFAccessItem accessItem = new SFAccessItem(context, service, Constant.Photo_URL, "id="
					+ id, true, "", imageListener);
			// Photos share one cache suffix, so id "7" is cached as "7.image".
			accessItem.setCacheId(id + ".image");
			accessItem.setRemark(requestData);
			enqueue(new FutureTask<SFGetImageListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 服务器获取健康检查
	 * 
	 * @param context
	 * @param type
	 *            检查类型
	 * @param guid
	 * @param fileName
	 *            文件名称
	 * @param isCache
	 *            是否缓存
	 * @param isOwn
	 *            是专属独立Return
	 * @param listener
	 */
	public void setOnGetBodyCheck(Context context, String type, String guid, String fileName,
			boolean isCache, boolean isOwn, ISFDataListener listener) {
		try {
			SFGetImageListener imageListener = new SFGetImageListener(context, listener);
			SFGetImageService service = new SFGetImageService();
			SFAccessItem accessItem = new SFAccessItem(context, service,
					Constant.BodyCheck_URL, "act=down&sType=" + type + "&guid=" + guid + "&sFile="
							+ fileName, true, "", imageListener);
			accessItem.setCacheId(fileName);
			// A fileName with no dot makes lastIndexOf return -1, so substring throws
			// StringIndexOutOfBoundsException, which this catch does not handle.
			accessItem.setRemark(fileName.substring(fileName.lastIndexOf(".")));
			enqueue(new FutureTask<SFGetImageListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 获取服务器文件
	 * 
	 * @param context
	 * @param cacheId
	 *            缓存ID
	 * @param requestData
	 *            请求数据
	 * @param serviceUrl
	 *            服务器Url
	 * @param isCache
	 *            是否缓存
	 * @param isOwn
	 *            是否独立 Return
	 * @param listener
	 */
	public void setOnGetFile(Context context, String cacheId, String requestData,
			String serviceUrl, boolean isCache, boolean isOwn, ISFDataListener listener) {
		try {
			SFGetFileListener fileListener = new SFGetFileListener(listener);
			SFGetFileService service = new SFGetFileService();
			// The caller supplies both URL and request data; caching is fixed on, keyed by the
			// caller's cacheId.
			SFAccessItem accessItem = new SFAccessItem(context, service, serviceUrl, requestData,
					true, "", fileListener);
			accessItem.setCacheId(cacheId);
			enqueue(new FutureTask<SFGetFileListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 服务器保存上传图片
	 * 
	 * @param context
	 * @param requestData
	 * @param isCache
	 *            是否缓存
	 * @param isOwn
	 *            是专属独立Return
	 * @param bytes
	 *            上传数据流
	 * @param listener
	 */
	public void setOnSaveImage(Context context, String requestData, boolean isCache, boolean isOwn,
			byte[] bytes, ISFDataListener listener) {
		try {
			SFUploadImageListener imageListener = new SFUploadImageListener(listener);
			SFUploadImageService service = new SFUploadImageService();
			// The request data given to the service is the raw byte array; caching is off, and the
			// text requestData travels as the remark.
			SFAccessItem accessItem = new SFAccessItem(context, service, Constant.Media_URL, bytes,
					false, "", imageListener);
			accessItem.setRemark(requestData);
			enqueue(new FutureTask<SFUploadImageListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 服务器保存上传头像
	 * 
	 * @param context
	 * @param requestData
	 * @param isCache
	 *            是否缓存
	 * @param isOwn
	 *            是专属独立Return
	 * @param bytes
	 *            上传数据流
	 * @param listener
	 */
	public void setOnSavePhoto(Context context, String requestData, boolean isCache,
			boolean isOwn, byte[] bytes, ISFDataListener listener) {
		try {
			SFUploadImageListener imageListener = new SFUploadImageListener(listener);
			SFUploadImageService service = new SFUploadImageService();
			// Same upload path as setOnSaveImage, but sent to the photo URL.
			SFAccessItem accessItem = new SFAccessItem(context, service, Constant.Photo_URL, bytes,
					false, "", imageListener);
			accessItem.setRemark(requestData);
			enqueue(new FutureTask<SFUploadImageListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * 服务器上传健康检查
	 * 
	 * @param context
	 * @param requestData
	 * @param isCache
	 * @param isOwn
	 * @param bytes
	 * @param listener
	 */
	public void setOnSaveBodyCheck(Context context, String requestData, boolean isCache,
			boolean isOwn, byte[] bytes, ISFDataListener listener) {
		try {
			SFUploadImageListener imageListener = new SFUploadImageListener(listener);
			SFUploadImageService service = new SFUploadImageService();
			// Same upload path again, sent to the body-check URL.
			SFAccessItem accessItem = new SFAccessItem(context, service, Constant.BodyCheck_URL,
					bytes, false, "", imageListener);
			accessItem.setRemark(requestData);
			enqueue(new FutureTask<SFUploadImageListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}

	/**
	 * http方式请求Json数据
	 * 
	 * @param context
	 * @param serviceUrl
	 *            服务器Url
	 * @param requestData
	 *            请求数据
	 * @param method
	 *            请求方式
	 * @param cacheKey
	 *            缓存键值
	 * @param listener
	 */
	@SuppressWarnings("rawtypes")
	public <M> void setOnJsonHttpCallWithUrl(Context context, String serviceUrl, String requestData,
			String method, String cacheKey, ISFDataListener listener) {
		try {
			SFHttpJsonListener jsonListener = new SFHttpJsonListener(listener);
			SFHttpJsonService service = new SFHttpJsonService();
			// The caller picks the HTTP method. The cache flag comes from cacheKey being
			// non-empty, and neither a method id nor a cache id is set.
			SFAccessItem accessItem = new SFAccessItem(context, service, serviceUrl, requestData,
					!TextUtils.isEmpty(cacheKey), method, jsonListener);
			enqueue(new FutureTask<SFHttpJsonListener>(accessItem, null));
		} catch (InterruptedException e) {
			listener.onFailure(ErrorCode.ERROR_JOIN_QUEUE.getValue(),
					"\u7f51\u7edc\u8bbf\u95ee\u9519\u8bef");
		}
	}
}
