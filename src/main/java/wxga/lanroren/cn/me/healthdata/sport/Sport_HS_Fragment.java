/*
 * Shows a paged list of records and a line chart of two values per record, loading five rows per
 * request from the server. The first page loads as the view is created, with a progress dialog;
 * later pages load when the list stops scrolling with its footer row in view. Each response
 * appends rows to items, which backs both the adapter and the chart, and the chart is rebuilt from
 * all rows after every page. Tapping a row passes its date to the host through BundleReceiver and
 * checks the host's RC tab, so the host switches pages.
 */
package wxga.lanroren.cn.me.healthdata.sport;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.SportAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.chart.SFChart;
import wxga.lanroren.cn.model.SportHSItem;

public class Sport_HS_Fragment extends Fragment implements OnScrollListener {
    private BaseActivity activity;
    private ListView listView;
    private SportAdapter adapter;
    private JSONObject response;
    /**
     * Holds the current page only: index 0 is the row at startIndex, so addItem takes
     * page-relative indexes.
     */
    private JSONArray values;
    private TextView noChartText;
    private String startDate, endDate;
    /**
     * totalRows is the server's RowCount from the latest response; lastVisible is the list
     * position of the last visible row, footer included.
     */
    private int totalRows, lastVisible;
    private View footerView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private RadioButton rcRadio;
    private BundleReceiver listener;
    private LinearLayout chartLayout;
    private GraphicalView chartView;
    private SFChart chart = new SFChart();
    private List<double[]> chartData = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Set when a scroll-triggered load starts and cleared in both callbacks, so only one extra
     * page is requested at a time.
     */
    private boolean loading;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());
    /**
     * Grows with each page and is never cleared here; a new fragment instance starts empty.
     */
    private List<SportHSItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hf_sport_hs, container,
                false);
        chartLayout = (LinearLayout) view.findViewById(R.id.hf_sport_hs_chartLayout);
        footerView = inflater.inflate(R.layout.refreshview, null);
        progressBar = (ProgressBar) footerView.findViewById(R.id.pgBarLoad);
        loadingText = (TextView) footerView.findViewById(R.id.txtLoad);
        noChartText = (TextView) view.findViewById(R.id.noSportHSChart);
        TextView noDataText = (TextView) view.findViewById(R.id.noSportHSData);
        listView = (ListView) view.findViewById(R.id.hf_sport_hs_lv);
        // Looked up in the host's layout, so the host must contain rb_hf_sport_rc.
        rcRadio = (RadioButton) getActivity().findViewById(R.id.rb_hf_sport_rc);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The footer has no data item, so tapping it yields null and is ignored.
                SportHSItem item = (SportHSItem) parent
                        .getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The value joins sCLSJ and sCLSJ_D with "-"; it must reach the host before
                // setChecked, because the host's change listener creates the next page with it.
                bundle.putString("sCLSJ", item.getsCLSJ() + "-" + item.getsCLSJ_D());
                // listener is null when the host does not implement BundleReceiver, so row taps
                // need such a host.
                listener.SetBundleToActivity(bundle);
                rcRadio.setChecked(true);
            }
        });
        adapter = new SportAdapter(activity, items);
        listView.setEmptyView(noDataText);
        // Added before setAdapter; onScroll removes it once every row is loaded.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Starts at row 0 and shows the progress dialog; later pages skip the dialog.
        loadRecords(0, true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date now = Calendar.getInstance().getTime();
        // The end of the query range is today as yyyy-MM-dd, fixed when the fragment is created;
        // the start is a fixed timestamp.
        endDate = dateFormat.format(now);
        startDate = "2010-01-01 00:00:00";
        // onCreate runs before onCreateView, so activity is set before the adapter is built and
        // the first request is sent.
        activity = (BaseActivity) getActivity();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BundleReceiver) {
            listener = (BundleReceiver) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /*
     * 绘制步数折线图
	 */
    private void refreshChart() {
        // A totalRows of 0 means the server has no rows, so the placeholder text is shown instead
        // of a chart.
        if (totalRows > 0) {
            noChartText.setVisibility(View.GONE);
        } else {
            noChartText.setVisibility(View.VISIBLE);
        }
        // The old chart view is removed so only one chart stays in the layout after repeated
        // loads.
        if(chartView!=null){
            chartLayout.removeView(chartView);
        }
        // Rebuilt from scratch each time from every item loaded so far, not just the last page.
        chartData.clear();
        int num=items.size();
        double[] stepCounts=new double[num];
        double[] goalSteps=new double[num];
        String[] xlabels=new String[num];
        for(int i=0;i<num;i++){
            // sCLSJ holds 7 characters, so substring(5) keeps its last two; the label is those two
            // characters, then "-", then sCLSJ_D.
            xlabels[i]=items.get(i).getsCLSJ().substring(5)+"-"+items.get(i).getsCLSJ_D();
            stepCounts[i]=items.get(i).getiSJBS();
            goalSteps[i]=items.get(i).getiMBBS();
        }
        // The series order must match titles: the first series comes from getiSJBS, the second
        // from getiMBBS.
        chartData.add(stepCounts);
        chartData.add(goalSteps);

        String[] titles = new String[] { "步数", "目标步数"};
        chartView=chart.GetSJBSLineChart(activity,
                chartData, xlabels, titles);
        chartLayout.addView(chartView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (totalRows > 0) {
            // Position of the last row on screen; for example, a first visible position of 3 with
            // 4 rows visible gives 6.
            lastVisible = firstVisibleItem + visibleItemCount - 1;
            // All rows plus the footer are present here; for example, totalRows 12 gives 13 items.
            // Removing the footer drops the count to 12, so this runs only once.
            if (totalItemCount == totalRows + 1) {
                listView.removeFooterView(footerView);
                // The toast is skipped when totalItemCount is 5 or less, that is, when fewer than
                // five rows exist.
                if (totalItemCount > 5) {
                    Toast.makeText(activity, "全部加载完成！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // The wrapped list counts the footer after the data rows, so lastVisible equals the
            // data count exactly when the footer is on screen; with 5 rows the footer sits at
            // position 5.
            if (lastVisible == adapter.getCount() && !loading) {
                loading = true;
                loadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The number of rows already loaded is the start index of the next page.
                        int count = adapter.getCount();
                        loadRecords(count, false);
                        loadingText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                };
                // The load starts after a one-second delay, and the indicators are hidden as soon
                // as the request is queued, not when it returns.
                handler.postDelayed(runnable, 1000);
            }
        }
    }


    private void loadRecords(final int startIndex, boolean showDialog) {
        // Used both as the server query's page size and as the copy limit below.
        final int pageSize = 5;
        String sURL = "method=2013&guid=" + activity.getGUID()
                + "&iSJLX=9&iXM=1&dtKSSJ=" + startDate + "&dtJSSJ="
                + endDate + "&startRowIndex=" + startIndex
                + "&maximumRows=" + pageSize;
        // The dialog is shown only for the first load, but both callbacks remove it whether or not
        // one was shown.
        if (showDialog) {
            DialogUtil.showProgressDialog(activity,
                    R.anim.progress_circular,
                    getResources().getString(R.string.Loading));
        }
        SFAccessQueue.getInstance().setOnJsonCall(activity, sURL, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        loading = false;
                        DialogUtil.removeDialog(activity);
                        activity.toast(error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((JSONObject) result);
                    }

                    public void handleResponse(final JSONObject result) {
                        loading = false;
                        DialogUtil.removeDialog(activity);
                        response = result;
                        try {
                            // A response with Result false changes nothing except clearing loading
                            // and the dialog.
                            if (response != null
                                    && response
                                    .getBoolean("Result")) {
                                totalRows = response.getInt("RowCount");
                                values = response
                                        .getJSONArray("Value");
                                // Worked case with 12 rows: a start of 0 or 5 takes five entries,
                                // while a start of 10 fails the test and copies rows 10 and 11 as
                                // page indexes 0 and 1. When totalRows equals startIndex +
                                // pageSize, the else branch still copies five.
                                if (totalRows > startIndex + pageSize) {
                                    for (int i = 0; i < pageSize; i++) {
                                        addItem(i);
                                    }
                                } else {
                                    for (int i = startIndex; i < totalRows; i++) {
                                        addItem(i - startIndex);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                refreshChart();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    private void addItem(int i) {
        SportHSItem item = new SportHSItem();
        try {
            // getJSONObject throws when the page has fewer entries than asked for; that row is
            // skipped and only logged.
            JSONObject object = values.getJSONObject(i);
            // optInt gives 0 for a missing or non-numeric field.
            int iBXJL = object.optInt("BXJL");
            int iSJBS = object.optInt("SJBS");
            int iMBBS = object.optInt("MBBS");
            String sCLSJ = object.optString("CLSJ");
            item.setiBXJL(iBXJL);
            item.setiSJBS(iSJBS);
            // CLSJ must have at least 10 characters: characters 0–6 go to sCLSJ, 8–9 go to
            // sCLSJ_D, and index 7 is dropped. A shorter string throws
            // StringIndexOutOfBoundsException, which propagates, since only JSONException is
            // caught here.
            item.setsCLSJ(sCLSJ.substring(0, 7));
            item.setsCLSJ_D(sCLSJ.substring(8, 10));
            // Completion percentage. Example: 6000 of 8000 gives 75.0. A goal of 0 gives 0.
            item.setWCBFB(iMBBS > 0 ? ((double)iSJBS/(double)iMBBS)*100 : 0);
            item.setiMBBS(iMBBS);
            items.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity; onAttach picks it up and onDetach clears it.
     */
    interface BundleReceiver {
        void SetBundleToActivity(Bundle bundle);
    }
}
