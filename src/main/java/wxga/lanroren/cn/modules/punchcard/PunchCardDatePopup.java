/*
 * Shows a month calendar in a dialog fragment and marks days fetched from the server for the month
 * on screen. The user pages months with the arrow buttons or with horizontal swipes. show() must
 * run first: it records today's year, month and day, resets the month offset, and creates the
 * flipper and gesture detector that every other method relies on. Each month change builds a new
 * grid and adapter, animates it in through the flipper, and requests that month's date range.
 * Responses fill the shared markedDates list and rebuild the adapter, but only if the offset has
 * not moved since the request.
 */
package wxga.lanroren.cn.modules.punchcard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFViewFlipper;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.adapter.PunchCardCalendarAdapter;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.util.SpecialCalendar;

class PunchCardDatePopup {
    private Context context;
    private AdapterView.OnItemClickListener itemListener;
    private View popupView;
    private TextView titleView;
    private GestureDetector gestureDetector = null;
    private PunchCardCalendarAdapter calendarAdapter = null;
    private SFViewFlipper flipper = null;
    private GridView gridView;
    private View gridContainer;
    /**
     * Months away from the month that was current when show() ran; negative values are earlier
     * months. The buttons and swipes change it before calling changeMonth, and loadMarkedDates
     * compares it to spot stale responses.
     */
    private int monthOffset = 0;
    private int unusedIndex = 0;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    /**
     * Dates from the last accepted server response, passed to each new adapter; cleared on every
     * month change and before each response is parsed.
     */
    private List<String> markedDates = new ArrayList<String>();
    private boolean showing = false;

    PunchCardDatePopup(Context context, AdapterView.OnItemClickListener listener) {
        this.context = context;
        itemListener = listener;
    }

    void show() {
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_date, null);
        ImageView prevButton = (ImageView) popupView.findViewById(R.id.prevMonth);
        ImageView nextButton = (ImageView) popupView.findViewById(R.id.nextMonth);
        titleView = (TextView) popupView.findViewById(R.id.currentMonth);
        flipper = (SFViewFlipper) popupView.findViewById(R.id.flipper);
        // The detector must exist before any grid is touched, because setupGrid's touch listener
        // forwards every event to it.
        gestureDetector = new GestureDetector(context, new SwipeMonthListener());
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12, the range buildDateRange
        // and the adapter receive.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        monthOffset = 0;
        // Clearing the flipper lets a repeated show() start again with a single grid.
        flipper.removeAllViews();
        calendarAdapter = new PunchCardCalendarAdapter(context, monthOffset, currentYear, currentMonth, markedDates);
        setupGrid();
        gridView.setAdapter(calendarAdapter);
        flipper.addView(gridContainer, 0);
        updateTitle(titleView);
        String dateRange = buildDateRange(monthOffset, currentYear, currentMonth);
        // buildDateRange joins start and end with a comma, so index 0 is the first day and index 1
        // the last day of the month.
        loadMarkedDates(dateRange.split(",")[0], dateRange.split(",")[1]);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pre-decrement updates the field first, so loadMarkedDates captures the new
                // offset rather than the old one.
                changeMonth(--monthOffset);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMonth(++monthOffset);
            }
        });

        DialogUtil.showFragment(popupView);
        showing = true;
    }

    /**
     * Marks are cleared first so the new month draws none until its own response arrives. The new
     * grid is appended, shown with a push-left animation, and the old first child is removed, so
     * the flipper keeps exactly one grid after each change.
     */
    private void changeMonth(int offset) {
        setupGrid();

        if (!markedDates.isEmpty()) {
            markedDates.clear();
        }

        calendarAdapter = new PunchCardCalendarAdapter(context, offset, currentYear, currentMonth, markedDates);
        gridView.setAdapter(calendarAdapter);
        updateTitle(titleView);
        flipper.addView(gridContainer, flipper.getChildCount());
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);

        String dateRange = buildDateRange(offset, currentYear, currentMonth);
        loadMarkedDates(dateRange.split(",")[0], dateRange.split(",")[1]);
    }

    /**
     * Sends one call made of three request lines separated by CRLF, each with the same guid and
     * date range but a different method number. The offset is captured now, so a response that
     * returns after another month change is dropped instead of marking the wrong month.
     */
    private void loadMarkedDates(String startTime, String endTime) {
        final int requestedOffset = monthOffset;
        String methodParam = "guid=" + ((BaseActivity) context).getGUID() +
                "&method=2094&iVer=2&dtKSRQ=" + startTime + "&dtJSRQ=" + endTime + "\r\n" +
                "guid=" + ((BaseActivity) context).getGUID() +
                "&method=2104&iVer=2&dtKSRQ=" + startTime + "&dtJSRQ=" + endTime + "\r\n" +
                "guid=" + ((BaseActivity) context).getGUID() +
                "&method=3251&dtKSRQ=" + startTime + "&dtJSRQ=" + endTime;

        SFAccessQueue.getInstance().setOnJsonCall(context, methodParam, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object o) {
                // A response for a month that is no longer shown is ignored.
                if (requestedOffset != monthOffset) {
                    return;
                }
                parseMarkedDates((JSONArray) o);
            }

            @Override
            public void onFailure(int iCode, String sMsg) {
                ((BaseActivity) context).toast(sMsg);
            }

            // Reads the response array by position, 0 to 2; for each entry whose Result is true,
            // the dates in its Value array are added. Entries 0 and 1 hold objects whose RQ field
            // is the date; entry 2 holds the date strings directly. A date listed by several
            // entries is added more than once. The adapter is then rebuilt with the current offset
            // so the marks are drawn.
            public void parseMarkedDates(JSONArray array) {
                if (!markedDates.isEmpty()) {
                    markedDates.clear();
                }

                if (array.optJSONObject(0).optBoolean("Result")) {
                    JSONArray healthCardArr = array.optJSONObject(0).optJSONArray("Value");
                    if (healthCardArr.length() != 0) {
                        for (int i = 0; i < healthCardArr.length(); i++) {
                            String rq = healthCardArr.optJSONObject(i).optString("RQ");
                            markedDates.add(rq);
                        }
                    }
                }
                if (array.optJSONObject(1).optBoolean("Result")) {
                    JSONArray smartWalkArr = array.optJSONObject(1).optJSONArray("Value");
                    if (smartWalkArr.length() != 0) {
                        for (int i = 0; i < smartWalkArr.length(); i++) {
                            String rq = smartWalkArr.optJSONObject(i).optString("RQ");
                            markedDates.add(rq);
                        }
                    }
                }
                if (array.optJSONObject(2).optBoolean("Result")) {
                    JSONArray smartSleepArr = array.optJSONObject(2).optJSONArray("Value");
                    if (smartSleepArr.length() != 0) {
                        for (int i = 0; i < smartSleepArr.length(); i++) {
                            String rq = smartSleepArr.optString(i);
                            markedDates.add(rq);
                        }
                    }
                }

                calendarAdapter = new PunchCardCalendarAdapter(context, monthOffset, currentYear, currentMonth, markedDates);
                gridView.setAdapter(calendarAdapter);
                updateTitle(titleView);
            }
        });
    }

    /**
     * A fresh grid is inflated on every call because the flipper needs a new child to animate to.
     * Touches go to the gesture detector first, and when it returns false the grid handles the
     * touch itself, so taps still reach itemListener.
     */
    private void setupGrid() {
        gridContainer = LayoutInflater.from(context).inflate(R.layout.calendar_deit_gridview, null);
        gridView = (GridView) gridContainer.findViewById(R.id.gv_calendar);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(itemListener);
    }

    /**
     * The title comes from the adapter's shown year and month, so this must run after
     * calendarAdapter is replaced; the text is the year, 年, the month, 月, then a tab.
     */
    private void updateTitle(TextView titleView) {
        StringBuffer sb = new StringBuffer();
        sb.append(calendarAdapter.getShowYear()).append("年").append(calendarAdapter.getShowMonth()).append("月").append("\t");
        titleView.setText(sb);
    }

    /**
     * Turns the base month plus the offset into a real year and month, then returns the first and
     * last day of that month as "yyyy-MM-dd" strings joined by a comma.
     */
    private String buildDateRange(int offset, int year, int month) {
        StringBuilder params = new StringBuilder();
        int nYear = year;
        int nMonth = month + offset;

        // Positive totals: a multiple of 12 means December of the year before the quotient, so 24
        // adds 1 year and becomes month 12; any other total, such as 14, adds 1 year and becomes
        // month 2.
        if (nMonth > 0) {
            int tempInt = nMonth % 12;
            if (tempInt == 0) {
                nYear += nMonth / 12 - 1;
                nMonth = 12;
            }
            else {
                nYear += nMonth / 12;
                nMonth = tempInt;
            }
        }
        else {
            // Zero or negative totals: Java division and remainder round toward zero, so 0 gives
            // the year minus 1 and month 12, -1 gives the year minus 1 and month 11, and -12 gives
            // the year minus 2 and month 12.
            nYear += nMonth / 12 - 1;
            nMonth = 12 + nMonth % 12;
        }

        SpecialCalendar sc = new SpecialCalendar();
        // The end date uses the month's day count from SpecialCalendar, so the range covers the
        // whole month.
        int nDay = sc.getDaysOfMonth(sc.isLeapYear(nYear), nMonth);

        // Example: year Y, month 2 and a day count of D give "Y-02-01,Y-02-D"; only the month is
        // padded.
        params.append(nYear).append("-")
                .append(padTwoDigits(String.valueOf(nMonth))).append("-")
                .append("01").append(",").append(nYear).append("-")
                .append(padTwoDigits(String.valueOf(nMonth))).append("-")
                .append(nDay);

        return params.toString();
    }

    /**
     * Adds a leading 0 to a one-character string, so "3" gives "03"; longer strings come back
     * unchanged.
     */
    String padTwoDigits(String num) {
        if (num.length() == 1)
            return "0" + num;
        else
            return num;
    }

    boolean isShowing() {
        return showing;
    }

    void dismiss() {
        DialogUtil.removeDialog(popupView);
        showing = false;
    }

    int getMonthOffset() {
        return monthOffset;
    }

    int getCurrentDay() {
        return currentDay;
    }

    /**
     * Turns horizontal flings longer than 120 pixels into month changes: right to left goes to the
     * next month, left to right to the previous one. Velocity and vertical motion are ignored, and
     * shorter flings return false so the touch is not consumed.
     */
    private class SwipeMonthListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > 120) {
                changeMonth(++monthOffset);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                changeMonth(--monthOffset);
                return true;
            }
            return false;
        }
    }
}
