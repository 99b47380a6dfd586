/*
 * Lists every saved workout from the local database in a ListView, with a "no data" text as the
 * empty view. The list is loaded once each time the view is created. Tapping a row opens the track
 * map screen with that row's workout id.
 */
package wxga.lanroren.cn.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.RunHistoryAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;

public class RunHistoryFragment extends Fragment {
    private ListView listView;
    /**
     * Filled by loadWorkouts. Row positions index directly into this list, which is the same list
     * handed to the adapter.
     */
    private List<HashMap<String, String>> workouts = null;
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast to BaseActivity, so the host activity must be of that type.
        activity = (BaseActivity) this.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cView = inflater.inflate(R.layout.fragment_runhistory, container, false);
        listView = (ListView) cView.findViewById(R.id.lvRunHistory);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, WalkTrackMapActivity.class);
                // The row's "id" value is parsed to an int and passed as the "workoutid" extra.
                intent.putExtra("workoutid", Integer.parseInt(workouts.get(position).get("id")));
                RunHistoryFragment.this.startActivity(intent);
            }
        });
        TextView txtNoData = (TextView) cView.findViewById(R.id.txtNoData);
        // The empty view shows while the list has no adapter or an empty one. This covers both
        // cases: getAllWorkouts returning null and returning no rows.
        listView.setEmptyView(txtNoData);
        loadWorkouts();
        return cView;
    }

    /**
     * 加载锻炼数据
     */
    private void loadWorkouts() {
        // A null result leaves the list without an adapter, so only the empty text appears and no
        // row can be tapped.
        workouts = DataHelper.getAllWorkouts(activity);
        if (workouts != null) {
            RunHistoryAdapter adapter = new RunHistoryAdapter(workouts, activity);
            listView.setAdapter(adapter);
        }
    }
}
