package cn.lanroren.notify.msg;

import cn.lanroren.notify.base.BasePresenter;
import cn.lanroren.notify.base.BaseView;
import cn.lanroren.notify.data.db.entity.MessageDB;

import java.util.ArrayList;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface MsgListContract {

    interface View extends BaseView<MsgListPresenter> {
        void displayMsgs(ArrayList<MessageDB> msgs);
    }

    interface Presenter extends BasePresenter {
        /**
         * start is a row offset, not a page number, and count is the page size.
         */
        void loadMsgs(int start, int count);
    }

}
