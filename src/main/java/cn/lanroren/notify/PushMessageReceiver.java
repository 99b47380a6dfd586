/*
 * Handles the push service's callbacks for registration, unregistration, a shown notification and
 * a clicked notification. A successful registration posts the token and the stored guid to the
 * server, and once that call emits it saves the token and marks the device bound through
 * NotifyClient.setBind. A successful unregistration reports the guid to the server. A shown
 * notification triggers NotifyClient.syncMessage and then sends a broadcast. A click opens a
 * screen chosen by the "act" key parsed from the custom content, with the message view as
 * fallback.
 */
package cn.lanroren.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.data.http.ApiClient;
import cn.lanroren.notify.data.http.entity.BaseHttpResult;
import cn.lanroren.notify.data.repository.SFDataRepository;
import cn.lanroren.notify.util.CommonUtil;
import cn.lanroren.notify.util.Notify_Constants;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class PushMessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	private Intent updateIntent = new Intent(" cn.lanroren.notify.UPDATE");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		// Returns early so that none of the getters below are called on a null result.
		if (context == null || notifiShowedRlt == null) {
			return;
		}

		MessageDB message = new MessageDB();
		message.setId(notifiShowedRlt.getMsgId());
		message.setTitle(notifiShowedRlt.getTitle());
		message.setContent(notifiShowedRlt.getContent());
		message.setMsgType(notifiShowedRlt.getNotificationActionType());
		message.setAction(notifiShowedRlt.getActivity());
		// Stamps the record with the device's local time at display, in 24-hour form.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		String date = formatter.format(calendar.getTime());
		message.setDtTime(date);

		//激活拉取消息
		NotifyClient.syncMessage( context);


		// 利用BroadcastReceiver异步更新消息
		context.sendBroadcast(updateIntent);
		Log.i("TAG", "+++++++++++++++++++++++++++++展示通知的回调");
	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		// The custom content picks the target screen. When it is empty, the action that
		// CommonUtil.getMetaValue returns for "messageview" opens with the title and content.
		// Otherwise the parsed "act" value picks a screen, and the other keys become its extras.
		SharedPreferences sp = context.getSharedPreferences("SFNotify", Activity.MODE_PRIVATE);

		Intent intent = new Intent();




		String Str = message.getCustomContent();
		if (TextUtils.isEmpty(Str)) {
			// 指定通知显示界面
			intent.setAction(CommonUtil.getMetaValue(context, "messageview"));
			intent.putExtra("title", message.getTitle());
			intent.putExtra("content", message.getContent());
			intent.putExtra("action", message.getCustomContent());
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity;
			// without the flag, startActivity throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else
		{
			Hashtable ht = CommonUtil.parseQueryString(Str);
			// A missing "act" key gives null, which matches none of the branches below and so
			// falls through to the message view.
			String Action = (String) ht.get("act");

			if("tjbg".equals(Action))
			{
				//启动体检报告
				Intent i = new Intent();
				i.setAction(Notify_Constants.BridgeWebView);
				String Url = "url=~/MT/HF/BodyCheckDetail.aspx&param=TJID="+((String)ht.get("tjid")  );
				String strOK = CommonUtil.DisposeURLParam(Url,sp.getString("guid", ""));
				i.putExtra("url", strOK);
				i.putExtra("PageTitle",  1);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i)  ;
			}
			else if("bioagepg".equals(Action))
			{
				//生物年龄
				Intent i = new Intent();
				i.setAction(Notify_Constants.BioAgeReport);
				i.putExtra("PGID",    ((String)ht.get("pgid")));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i)  ;
			}
			else if("cjfa".equals(Action))
			{
				// Only lx 21 leads to the exercise screen, and every other or missing value leads to
				// diet.
				if("21".equals(ht.get("lx")))
				{
					//推荐运动
					Intent i = new Intent();
					i.setAction(Notify_Constants.ExerciseRecommand);
					i.putExtra("YDRQ",    ((String)ht.get("cjrq")));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i)  ;
				}
				else
				{
					//饮食推荐
					Intent i = new Intent();
					i.setAction(Notify_Constants.DietRecommand);
					i.putExtra("dtCJRQ",    ((String)ht.get("cjrq")));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i)  ;
				}
			}
			else if("q_a".equals(Action))
			{
				//问题处理
				Intent i = new Intent();
				i.setAction(Notify_Constants.Doctor_QA);
				// Integer.parseInt throws NumberFormatException when wtid or wtzt is missing or
				// not numeric, so both keys must hold integers.
				i.putExtra("WTID",   Integer.parseInt((String)ht.get("wtid")));
				i.putExtra("WTZT",    Integer.parseInt((String)ht.get("wtzt")));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i)  ;
			}
			else if("dvg".equals(Action))
			{
				//健康管家 体检评估 通知
				Intent i = new Intent();
				i.setAction(Notify_Constants.Doctor_HF_Content);
				i.putExtra("sHFID",   ((String) ht.get("hfid")));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i)  ;
			}
			else {
				// 指定通知显示界面
				intent.setAction(CommonUtil.getMetaValue(context, "messageview"));
				// Any unknown act value lands here and opens the same view as empty custom
				// content, with the raw content passed as the action extra.
				intent.putExtra("title", message.getTitle());
				intent.putExtra("content", message.getContent());
				intent.putExtra("action", message.getCustomContent());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 反注册的回调
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码，0表示反注册成功
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		
		String text = "";
		// Only errorCode 0 means success; any other code is just logged, and no server call is
		// made.
		if (errorCode == 0) {
			text = "反注册成功";
			// The server drops the token registered for this guid.
			SharedPreferences sp = context.getSharedPreferences("SFNotify", Activity.MODE_PRIVATE);
			// mSFHttpAPI stays null until ApiClient.init runs, which NotifyClient does only on its
			// unbound path or in syncMessage.
			if (ApiClient.mSFHttpAPI == null) {
				ApiClient.init();
			}
			// Runs on the io scheduler, and both outcomes are dropped; the local bind flag is
			// cleared in unBindBDNotify, not here.
			SFDataRepository.unRegister(context, "1", sp.getString("guid", ""))
					.subscribeOn(Schedulers.io())
					.subscribe(new Consumer<BaseHttpResult>() {
						@Override
						public void accept(BaseHttpResult baseHttpResult) throws Exception {
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
						}
					});
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.i("TAG", text);
	}

	@Override
	public void onRegisterResult(final Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}

		String text = "";
		final String token;
		if (errorCode == 0) {
			text = message + "注册成功";
			token = message.getToken();

			//向服务器提交TOKEN和 绑定结果
			SharedPreferences sp = context.getSharedPreferences("SFNotify", Activity.MODE_PRIVATE);

			// The request runs on the io scheduler and its result arrives on the main thread,
			// where the token and the bind flag are written.
			SFDataRepository.register(context,"1",sp.getString("guid", ""),2,3,token)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<BaseHttpResult>() {
						@Override
						public void accept(BaseHttpResult baseHttpResult) throws Exception {
							// Bind state is set only after the server call emits. A failed call
							// therefore leaves hasBind false, and the next bindBDNotify registers
							// again.
							saveTokenAndBind(baseHttpResult);

							}
						public void saveTokenAndBind(BaseHttpResult result) throws Exception
						{
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("token", token);
							editor.commit();
							NotifyClient.setBind(context,true);
						}
						}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							// On failure the token is not stored and the device stays unbound.
							Log.e(LogTag, "register token failed", throwable);
						}
						}
					);
		} else {
			text = message + "注册失败错误码：" + errorCode;
		}
		Log.i("TAG", text);
	}

	/**
	 * Tag results, tag deletions and pass-through text messages are ignored.
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

	}
}
