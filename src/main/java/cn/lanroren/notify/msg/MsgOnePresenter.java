/*
 * Loads one stored message by id through SFDataRepository and gives it to the detail view on the
 * main thread; the constructor registers the presenter with the view. Each load disposes any
 * earlier one first, unSubscribe cancels the pending one, and errors are only logged.
 */
package cn.lanroren.notify.msg;

import android.content.Context;
import android.util.Log;

import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.data.repository.SFDataRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MsgOnePresenter implements MsgOneContract.Presenter {

    private Context context;
    private MsgOneContract.View view;
    private CompositeDisposable disposables;

    public MsgOnePresenter(Context context,
                             MsgOneContract.View view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();

        view.setPresenter(this);

    }

    @Override
    public void loadOneMsg(long messageId) {
        disposables.clear();
        // getOneMessage reads the row at call time on this thread, so subscribeOn moves only the
        // emission. A null row makes Flowable.just throw out of this method instead of reaching
        // the error consumer.
        disposables.add(SFDataRepository.getOneMessage(context, messageId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MessageDB>() {
                    @Override
                    public void accept(MessageDB messageDB) throws Exception {
                        displayOne(messageDB);
                    }

                    public void displayOne(MessageDB messageDB) throws Exception {
                        view.displayOneMsg(messageDB);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("MsgOnePresenter", "Failed to load message", throwable);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        disposables.clear();
    }
}
