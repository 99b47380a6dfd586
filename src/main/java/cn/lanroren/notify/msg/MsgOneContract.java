package cn.lanroren.notify.msg;

import cn.lanroren.notify.base.BasePresenter;
import cn.lanroren.notify.base.BaseView;
import cn.lanroren.notify.data.db.entity.MessageDB;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface MsgOneContract {

    interface View extends BaseView<MsgOnePresenter> {
        void displayOneMsg(MessageDB message);
    }

    interface Presenter extends BasePresenter {
        /**
         * messageId is the MessageDB id passed to SFDataRepository.getOneMessage.
         */
        void loadOneMsg(long messageId);
    }

}
