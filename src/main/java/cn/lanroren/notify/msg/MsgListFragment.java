/*
 * Shows stored messages in a pull-to-refresh, load-more list and asks the presenter for pages of
 * 20 rows. msgs is the one list shared with the adapter. onResume and refresh clear it and ask
 * from offset 0, load-more asks from its current size, and displayMsgs appends each page and
 * redraws. The activity's onCreate sets the presenter before onResume first uses it, and onPause
 * cancels any pending load.
 */
package cn.lanroren.notify.msg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.notify.R;
import cn.lanroren.notify.base.BaseFragment;
import cn.lanroren.notify.data.db.entity.MessageDB;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class MsgListFragment extends BaseFragment implements MsgListContract.View {

    private MsgListContract.Presenter presenter;

    private TextView emptyView;
    private XRecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so it is changed in place and never replaced.
     */
    private ArrayList<MessageDB> msgs = new ArrayList<>();
    private MsgListAdapter adapter;
    private int offset = 0;
    private boolean refreshing = false;  //当前是否为更新触发： 默认：不是

    public static MsgListFragment newInstance() {
        return new MsgListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msglist, container, false);

        emptyView = (TextView) view.findViewById(R.id.txtNoDK);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new MsgListAdapter(getContext(),msgs,itemClickListener);

        recyclerView = (XRecyclerView) view.findViewById(R.id.xrelBook);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLoadingListener(loadingListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before reloading, so coming back to the screen does not append a second copy.
        // The load starts again from the first row.
        msgs.clear();
        offset = 0;

        presenter.loadMsgs(offset,20);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unSubscribe();
    }


    @Override
    public void displayMsgs(ArrayList<MessageDB> mgs) {
        // Appends rather than replaces, so callers clear msgs first when they want a fresh list.
        msgs.addAll(mgs);
        if (!msgs.isEmpty()) {
            // When any rows are shown, the time text of the first row is stored as MessageTimeDate
            // in the WXGAhealth preferences. commit writes it synchronously on the main thread.
            SharedPreferences messageTimePreference = getActivity().getSharedPreferences("WXGAhealth", Context.MODE_PRIVATE);
            messageTimePreference.edit().putString("MessageTimeDate",
                    msgs.get(0).getTime())
                    .commit();
        }
        adapter.notifyDataSetChanged();
        // Only a pull-to-refresh sets the flag. The refresh indicator closes once its page has
        // arrived, and the flag is reset for later loads.
        if (refreshing) {
            recyclerView.refreshComplete();
            refreshing = false;
        }
    }

    @Override
    public void setPresenter(MsgListPresenter presenter) {
        this.presenter = presenter;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            offset = 0;
            Intent intent = new Intent(getActivity(), MsgOneActivity.class);
            // The tag set by the adapter is the row position as text, so it indexes msgs directly.
            int i = Integer.parseInt(v.getTag().toString());
            intent.putExtra("title",msgs.get(i).getTitle());
            intent.putExtra("content",msgs.get(i).getContent());
            intent.putExtra("action",msgs.get(i).getAction());
            startActivity(intent);
        }
    };

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {

            // The Handler binds to the looper of the thread calling onRefresh, so after the
            // one-second delay the reload also runs there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    offset = 0;
                    refreshing = true;  //当前是更新触发
                    msgs.clear();
                    presenter.loadMsgs(offset,20);
                }
            }, 1000);           //refresh data here

        }

        @Override
        public void onLoadMore() {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Example: with 40 rows shown, offset becomes 40 and the next request asks for
                    // rows 40 to 59.
                    offset = msgs.size();
                    presenter.loadMsgs(offset,20);
                    // Called right after the request is made; the rows arrive later through
                    // displayMsgs.
                    recyclerView.loadMoreComplete();
                }
            }, 1000);           //load more data here

        }
    };
}
