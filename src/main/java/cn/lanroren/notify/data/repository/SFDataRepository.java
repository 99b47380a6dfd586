/*
 * Static entry points between the message screens, the local message table reached through
 * MessageDao, and the HTTP service. Page and single-row reads query the table at call time and
 * wrap the result in a Flowable, so presenters choose the threads for delivery; getMessages
 * returns the page directly. syncMessage requests new messages on an I/O thread, saves the
 * returned cursor, inserts each message and then calls itself with that cursor. register and
 * unRegister return null instead of a Flowable when offline, so a caller must test the result
 * before subscribing.
 */
package cn.lanroren.notify.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lanroren.notify.data.db.dao.MessageDao;
import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.data.http.ApiClient;
import cn.lanroren.notify.data.http.entity.BaseHttpResult;
import cn.lanroren.notify.data.http.entity.Msg;
import cn.lanroren.notify.data.http.entity.MsgHttpResult;
import cn.lanroren.notify.util.CommonUtil;
import cn.lanroren.notify.util.NetworkUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SFDataRepository {

    /**
     * The page is read from MessageDao before the Flowable exists, so the read runs on the
     * caller's thread whatever scheduler is applied later.
     */
    public static Flowable<ArrayList<MessageDB>> getMessage(final Context context,
                                                             final int start,
                                                             final int count){
        MessageDao dao = MessageDao.getInstance(context);
        ArrayList<MessageDB> mR =  dao.queryPage(start,count);
        // With a single argument, fromArray emits the whole list as one item, not one item per
        // row.
        return Flowable.fromArray(mR);
    }

    public static ArrayList<MessageDB> getMessages(final Context context,
                                                       final int start,
                                                       final int count){
        MessageDao dao = MessageDao.getInstance(context);
        ArrayList<MessageDB> mR =  dao.queryPage(start,count);
        return mR;
    }

    /**
     * A null row from getOne makes Flowable.just throw NullPointerException here, before any
     * subscriber sees it.
     */
    public static Flowable<MessageDB> getOneMessage(final Context context,
                                                    final long id){
        MessageDao dao = MessageDao.getInstance(context);
        MessageDB mr = dao.getOne(id);
        return Flowable.just(mr);
    }

    /**
     * Each successful reply starts the next request at once with the cursor it returned, so one
     * call keeps a polling chain going.
     */
    public static void syncMessage(final Context context,
                                   final String guid,
                                   final long next_id){
        final MessageDao dao = MessageDao.getInstance(context);
        // The Disposable returned by subscribe is not kept, so nothing here cancels the chain. It
        // stops only when a reply has result false or the request fails.
        ApiClient.mSFHttpAPI.getMesage(guid,next_id)
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<MsgHttpResult>() {
            @Override
            public void accept(MsgHttpResult msgHttpResult) throws Exception {
                handleResult(msgHttpResult);
            }

            public void handleResult(MsgHttpResult msgHttpResult){
                // A failed reply saves nothing, inserts nothing and does not poll again.
                if(! msgHttpResult.result){
                    return;
                }
                // The cursor goes under message_next_id in the SFNotify preferences before the
                // inserts, and apply writes it in the background. Example: a reply with next_id 57
                // and three messages saves 57, inserts three rows under their server ids, then
                // requests again with 57.
                SharedPreferences sp = context.getSharedPreferences("SFNotify", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("message_next_id",msgHttpResult.next_id);
                editor.apply();

                if(msgHttpResult.Value.size()>0) {
                    MessageDB db;
                    for (Msg msg : msgHttpResult.Value) {
                        db = new MessageDB();
                        db.setId(msg.id);
                        db.setMsgType(msg.msgType);
                        // Stored as text in the same pattern that MsgListAdapter parses back for
                        // display.
                        db.setDtTime(CommonUtil.getStringByFormat(msg.time, "yyyy-MM-dd HH:mm:ss"));
                        db.setTitle(msg.title);
                        db.setContent(msg.content);
                        db.setAction(msg.action);
                        dao.insert(db);
                    }
                }
                // keep polling with the id returned by the server
                syncMessage(context,guid,msgHttpResult.next_id);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            // The chain ends here and no cursor is saved.
            public void handleError(Throwable throwable){

            }

        });
    }


    /**
     * Returns null rather than a Flowable when NetworkUtils reports no connection.
     */
    public static Flowable<BaseHttpResult> register(final Context context,
                                                   String version,
                                                   String guid,
                                                   int project_id,
                                                   int terminal_id,
                                                   String pnotify_id) {
        if(NetworkUtils.isNetworkConnected(context)) {
            return ApiClient.mSFHttpAPI.register(version, guid, project_id, terminal_id, pnotify_id);
        } else {
            return null;
        }
    }

    public static Flowable<BaseHttpResult> unRegister(final Context context,
                                           String version,
                                           String guid){
        if(NetworkUtils.isNetworkConnected(context)) {
            return ApiClient.mSFHttpAPI.unregister(version, guid);
        } else {
            return null;
        }
    }

}
