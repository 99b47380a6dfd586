/*
 * Fetches a page of stored messages through SFDataRepository and hands it to the list view on the
 * main thread; the constructor registers the presenter with the view. Each loadMsgs call disposes
 * the previous subscription first, so only the latest request can reach the view, and unSubscribe
 * drops it when the view pauses. Load errors are logged and the view is not told.
 */
package cn.lanroren.notify.msg;

import android.content.Context;
import android.util.Log;

import cn.lanroren.notify.data.db.entity.MessageDB;
import cn.lanroren.notify.data.repository.SFDataRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MsgListPresenter implements MsgListContract.Presenter {

    private Context context;
    private MsgListContract.View view;
    private CompositeDisposable disposables;

    public MsgListPresenter(Context context,
                            MsgListContract.View view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();

        view.setPresenter(this);

    }

    @Override
    public void unSubscribe() {
        disposables.clear();
    }

    @Override
    public void loadMsgs(int start, int count) {
        // Example: a refresh at offset 0 issued while a load-more at offset 20 is still pending
        // cancels the load-more, and its page is never appended.
        disposables.clear();
        Disposable disposable;
        // The repository reads the rows before subscribeOn applies, so the I/O scheduler affects
        // only emission. observeOn delivers the list on the main thread, where the view may touch
        // widgets.
        disposable = SFDataRepository.getMessage(context, start, count).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<MessageDB>>() {
                    @Override
                    public void accept(ArrayList<MessageDB> messageDBArrayList) throws Exception {
                        displayResult(messageDBArrayList);
                    }

                    public void displayResult(ArrayList<MessageDB> messageDBArrayList) {
                        view.displayMsgs(messageDBArrayList);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        Log.e("MsgListPresenter", "Failed to load messages", throwable);
                    }
                });
        disposables.add(disposable);
    }
}
