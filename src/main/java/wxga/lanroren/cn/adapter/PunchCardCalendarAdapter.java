/*
 * Builds the 42 cells (six weeks of seven days) of a month grid for a GridView and marks which
 * cells hold days with punch records. The constructor turns a base year and month plus a month
 * offset into the target year and month, then `initMonthData` and `fillDays` fill `dayNumber` and
 * `isInMonth` once. After that, `getView` reads only those arrays, `dayOfWeek`, the punch days and
 * today's date. The header getters return values that `fillDays` sets.
 */
package wxga.lanroren.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.util.LunarCalendar;
import wxga.lanroren.cn.util.SpecialCalendar;

/**
 * 功    能：日历打卡History界面gridview数据显示
 */

public class PunchCardCalendarAdapter extends BaseAdapter {
    private Context context;
    private boolean isLeapyear = false;  //是否为闰年
    private int daysOfMonth = 0;      //某月的天数
    private int dayOfWeek = 0;        //某月第一天是星期几
    private int lastDaysOfMonth = 0;  //上一个月的总天数
    /**
     * One flag per grid cell, true only for cells holding a day of the displayed month, so
     * `getView` can grey out the overflow days.
     */
    private boolean[] isInMonth = new boolean[42];   //是否属于 当前月
    private List<String> dayNumber =new ArrayList<String>(); //一个gridview中的日期存入此数组中

    /**
     * Day-of-month parts of the punch dates, kept as strings and parsed in `getView`.
     */
    private List<String> punchDates = new ArrayList<>();

    private SpecialCalendar sc=null;
    private LunarCalendar lc=null;

    private String showYear="";   //用于在头部显示的 年份
    private String showMonth="";  //用于在头部显示的 月份
    private String leapMonth="";      //闰哪一个月
    private String cyclical="";       //天干地支

    private int year, month, currentYear, currentMonth, currentDay;
    private int lastItemPosition = 0;

    /**
     * Captures today's year, 1-based month and day once, so the today marker stays fixed for this
     * adapter's lifetime.
     */
    public PunchCardCalendarAdapter(){
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth  = calendar.get(Calendar.MONTH) + 1;
        currentDay  = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月第几天；
    }
    public PunchCardCalendarAdapter(Context context, int jumpMonth2, int year_c, int month_c, List<String> data){
        this();
        this.context = context;
        sc = new SpecialCalendar();
        lc = new LunarCalendar();

        // Keeps the third dash-separated part of each entry; an entry shaped yyyy-MM-dd
        // contributes e.g. "07", which later parses to 7.
        for (int i = 0; i < data.size(); i++) {
            punchDates.add(data.get(i).split("-")[2]);
        }
        int stepYear = year_c;
        // Normalises base month plus offset into 1..12 and shifts the year to match. Java's `/`
        // and `%` truncate toward zero. For example 5+7=12 gives month 12 of the same year,
        // 2+12=14 gives month 2 of the next year, 1-1=0 gives month 12 of the previous year, and
        // 1-4=-3 gives -3%12+12=9 in the previous year.
        month = month_c + jumpMonth2;
        if (month > 0) {
            if (month % 12 == 0) {
                year = year_c + month / 12 - 1;
                this.month = 12;
            } else {
                year = year_c + month / 12;
                this.month = month % 12;
            }
        } else {
            year = stepYear - 1 + month / 12;
            this.month = month % 12 + 12;
        }
        initMonthData();
    }

    /**
     * 有多少天的日历需要填充 = daysOfMonth + dayOfWeek
     */
    private void initMonthData() {
        // 某月的总天数
        isLeapyear = sc.isLeapYear(year);
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
        // 某月第一天位于周几
        dayOfWeek = sc.getWeekdayOfMonth(year, month);
        // 上一个月的总天数
        if (month == 1) {
            lastDaysOfMonth = sc.getDaysOfMonth(
                    sc.isLeapYear(year - 1), 12);
        } else {
            lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1);
        }
        fillDays();
    }

    //在对应的位置填充日历上的日期
    private void fillDays() {
        int position = 0;
        // 得到当前月的日历日期起始点
        position = dayOfWeek;
        // 将第一个位置到起始位置的数据填充
        for (int i = 0; i < dayOfWeek; i++) {
            // Leading cells show the last `dayOfWeek` days of the previous month. With a 30-day
            // previous month and `dayOfWeek` 3, they read 28, 29, 30.
            dayNumber.add("" + (lastDaysOfMonth - dayOfWeek + 1 + i));
            isInMonth[i] = false;
            lastItemPosition++;
        }
        // 将此月的数据填充
        for (int i = dayOfWeek, j = 1; i < daysOfMonth + dayOfWeek; i++, j++) {
            dayNumber.add("" + j);
            isInMonth[i] = true;
            setShowYear(String.valueOf(year));      //在头部显示的 年份
            setShowMonth(String.valueOf(month));    //在头部显示的 月
            setLeapMonth(lc.leapMonth == 0?"":String.valueOf(lc.leapMonth));
        }
        // 该月末的数据显示到42 的位置上, 显示的都是下个月的数据
        for (int i = position + daysOfMonth, j = 1; i < 42; i++, j++) {
            isInMonth[i] = false;
            dayNumber.add("" + j);
        }
    }

    @Override
    public int getCount() {
        return dayNumber.size();
    }
    @Override
    public Object getItem(int position) {
        return dayNumber.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given, so every visual state below must be set
        // explicitly on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_deit_calendar, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tvtext);
        ImageView punchMark = (ImageView) convertView.findViewById(R.id.imgView);
        ImageView todayMark = (ImageView) convertView.findViewById(R.id.imgDateView);

        tv.setText(dayNumber.get(position));

        if (isInMonth[position]) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            tv.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
        }
        // Both markers are reset first because a recycled cell may still show them from an earlier
        // position.
        punchMark.setVisibility(View.GONE);
        todayMark.setVisibility(View.GONE);
        for (int i = 0; i < punchDates.size(); i++) {
            // A cell position maps to day-of-month as `position - dayOfWeek + 1`. With `dayOfWeek`
            // 3, position 5 is day 3.
            if (Integer.valueOf(punchDates.get(i)) == position - dayOfWeek + 1) {
                punchMark.setVisibility(View.VISIBLE);
            }
        }
        // Today's marker wins over the punch marker: the punch mark is hidden again and the text
        // turns white.
        if (year == currentYear && month == currentMonth && currentDay == position - dayOfWeek + 1) {
            tv.setTextColor(Color.WHITE);
            punchMark.setVisibility(View.GONE);
            todayMark.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    //点击每一个item时返回item中的日期
    public String getDateByClickItem(int position) {
        return dayNumber.get(position);
    }
    //在点击gridView时，得到这个月中第一天的位置
    public int getStartPositon() {
        return dayOfWeek;
    }
    //在点击gridView时，得到这个月中最后一天的位置
    public int getEndPosition() {
        return  (dayOfWeek + daysOfMonth) - 1;
    }
    public String getShowYear() {
        return showYear;
    }
    private void setShowYear(String showYear) {
        this.showYear = showYear;
    }
    public String getShowMonth() {
        // Pads a single-digit month, so "3" becomes "03". The padded value is stored back, so
        // repeated calls keep returning "03".
        if(showMonth.length() == 1) {
            showMonth = "0"+showMonth;
        }
        return showMonth;
    }
    private void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }
    public String getLeapMonth() {
        return leapMonth;
    }
    private void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }
    public String getCyclical() {
        return cyclical;
    }
    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }
    public boolean isLeapyear() {
        return isLeapyear;
    }
}
