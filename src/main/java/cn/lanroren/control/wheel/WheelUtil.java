/*
 * Each public method passes its wheels to setup, which sets the adapter, text size, select line
 * and starting index in that order, then wires the buttons. initDate and initTime build
 * zero-padded number lists, and the date listeners rebuild the day list whenever the year or month
 * turns. The OK handlers read each wheel's text through item, so the written value is exactly what
 * the wheels display.
 */
package cn.lanroren.control.wheel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import cn.lanroren.control.fragment.DialogUtil;

/**
 * Sets up the wheel pickers that the app shows with DialogUtil.showFragment: items, text size (sp),
 * select-line drawable and first item of each wheel. Where a TextView and an OK button are given,
 * OK writes the choice into the TextView (dates as yyyy-MM-dd, times as HH:mm) and closes the
 * dialog; cancel closes it and leaves the TextView as it was. Years run from startYear for
 * count + 1 years. A date or time of 0 starts the wheels at the present. "cyclic" makes every
 * wheel but the year wrap around.
 */
public class WheelUtil {

    /**
     * No OK button is wired here; the caller reads the wheel itself.
     */
    public static void initWheelArrayStr(Context context, ArrayWheelAdapter adapter, int textSize, int lineDrawable,
                                         int index, WheelView wheel, Button cancel) {
        setup(context, wheel, adapter, textSize, lineDrawable, index);
        closeOnClick(cancel);
    }

    public static void initWheelArrayStr(Context context, final ArrayWheelAdapter adapter, final TextView textView, int textSize,
                                         int lineDrawable, int index, final WheelView wheel, Button ok, Button cancel) {
        setup(context, wheel, adapter, textSize, lineDrawable, index);
        // ok must not be null, unlike cancel, which closeOnClick skips when null.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                textView.setText(adapter.getItem(wheel.getCurrentItem()));
            }
        });
        closeOnClick(cancel);
    }

    /** The city wheel follows the province wheel. */
    public static void initWheelArea(Context context, String[] provinces, final String[][] cities, int textSize, int lineDrawable,
                                     int provinceIndex, int cityIndex, WheelView provinceWheel, final WheelView cityWheel, Button cancel) {
        setup(context, provinceWheel, new ArrayWheelAdapter<>(provinces), textSize, lineDrawable, provinceIndex);
        // The city list is picked after the province wheel's index is set, so both start on
        // matching entries; cities needs a row for every province.
        setup(context, cityWheel, new ArrayWheelAdapter<>(cities[provinceWheel.getCurrentItem()]), textSize, lineDrawable, cityIndex);
        provinceWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A new province replaces the city list and returns to its first city; setAdapter
                // alone would keep the old index whenever it still fits.
                cityWheel.setAdapter(new ArrayWheelAdapter<>(cities[newValue]));
                cityWheel.setCurrentItem(0);
            }
        });
        closeOnClick(cancel);
    }

    public static void initWheelDatePicker(Context context, final TextView textView, int textSize, int lineDrawable,
                                           final WheelView yearWheel, final WheelView monthWheel, final WheelView dayWheel,
                                           Button ok, Button cancel, int year, int month, int day,
                                           int startYear, int count, boolean cyclic) {
        initDate(context, textSize, lineDrawable, yearWheel, monthWheel, dayWheel, year, month, day, startYear, count, cyclic);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                // Gives yyyy-MM-dd because the month and day items are two-digit strings.
                textView.setText(item(yearWheel) + "-" + item(monthWheel) + "-" + item(dayWheel));
            }
        });
        closeOnClick(cancel);
    }

    /** The wheels of a page (not a dialog): the caller reads them itself; a given view closes the dialog. */
    public static void initWheelDatePicker2(Context context, int textSize, int lineDrawable, WheelView yearWheel,
                                            WheelView monthWheel, WheelView dayWheel, View cancel, int year, int month, int day,
                                            int startYear, int count, boolean cyclic) {
        initDate(context, textSize, lineDrawable, yearWheel, monthWheel, dayWheel, year, month, day, startYear, count, cyclic);
        closeOnClick(cancel);
    }

    public static void initWheelDateTimePicker(Context context, final TextView textView, int textSize, int lineDrawable,
                                               final WheelView yearWheel, final WheelView monthWheel, final WheelView dayWheel,
                                               final WheelView hourWheel, final WheelView minuteWheel, Button ok, Button cancel,
                                               int year, int month, int day, int hour, int minute,
                                               int startYear, int count, boolean cyclic) {
        Calendar now = Calendar.getInstance();
        // Year 0 takes the whole present moment, hours and minutes included; with a nonzero year,
        // hour and minute are used as passed, so 0 means midnight.
        if (year == 0) {
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        // Year is nonzero by now, so initDate keeps these values.
        initDate(context, textSize, lineDrawable, yearWheel, monthWheel, dayWheel, year, month, day, startYear, count, cyclic);
        initTime(context, textSize, lineDrawable, hourWheel, minuteWheel, hour, minute, cyclic);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                textView.setText(item(yearWheel) + "-" + item(monthWheel) + "-" + item(dayWheel) + " "
                        + item(hourWheel) + ":" + item(minuteWheel));
            }
        });
        closeOnClick(cancel);
    }

    public static void initWheelDateTimePickers(Context context, TextView textView, int textSize, int lineDrawable,
                                                WheelView yearWheel, WheelView monthWheel, WheelView dayWheel,
                                                WheelView hourWheel, WheelView minuteWheel, Button ok, Button cancel,
                                                int year, int month, int day, int hour, int minute,
                                                int startYear, int count, boolean cyclic) {
        // Same wiring as initWheelDateTimePicker, argument for argument.
        initWheelDateTimePicker(context, textView, textSize, lineDrawable, yearWheel, monthWheel, dayWheel, hourWheel,
                minuteWheel, ok, cancel, year, month, day, hour, minute, startYear, count, cyclic);
    }

    /** The hour wheel's index is the hour and the minute wheel's the minute. */
    public static void initWheelTimePicker2(Context context, int textSize, int lineDrawable, WheelView hourWheel,
                                            WheelView minuteWheel, Button cancel, int hour, int minute, boolean cyclic) {
        initTime(context, textSize, lineDrawable, hourWheel, minuteWheel, hour, minute, cyclic);
        closeOnClick(cancel);
    }

    public static void initWheelTimePicker2(Context context, final TextView textView, int textSize, int lineDrawable,
                                            final WheelView hourWheel, final WheelView minuteWheel, Button ok, Button cancel,
                                            int hour, int minute, boolean cyclic) {
        initTime(context, textSize, lineDrawable, hourWheel, minuteWheel, hour, minute, cyclic);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
                textView.setText(item(hourWheel) + ":" + item(minuteWheel));
            }
        });
        closeOnClick(cancel);
    }

    private static void initDate(Context context, int textSize, int lineDrawable, final WheelView yearWheel,
                                 final WheelView monthWheel, final WheelView dayWheel, int year, int month, int day,
                                 final int startYear, int count, boolean cyclic) {
        if (year == 0) {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
        }
        // Gives count + 1 years: startYear 2000 with count 30 gives 2000 to 2030.
        String[] years = new String[count + 1];
        for (int i = 0; i < years.length; i++)
            years[i] = String.valueOf(startYear + i);
        // The index is the year's distance from startYear, e.g. 2024 - 2000 = 24; a year outside
        // the range is clamped to the first or last row unless the year wheel is already cyclic.
        setup(context, yearWheel, new ArrayWheelAdapter<>(years), textSize, lineDrawable, year - startYear);
        setup(context, monthWheel, new ArrayWheelAdapter<>(numbers(1, 12)), textSize, lineDrawable, month - 1);
        // The day list is sized for the starting year and month, so 31 March starts on a 31-row
        // list.
        setup(context, dayWheel, new ArrayWheelAdapter<>(numbers(1, daysIn(year, month))), textSize, lineDrawable, day - 1);
        // Set after setup, so the starting index was clamped under the wheel's earlier cyclic
        // setting; cyclic false never turns off a wheel that is already cyclic.
        monthWheel.setCyclic(cyclic || monthWheel.isCyclic());
        dayWheel.setCyclic(cyclic || dayWheel.isCyclic());
        // Added after the starting items are set, so setting them triggers no rebuild.
        WheelView.OnWheelChangedListener daysFollow = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int days = daysIn(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1);
                // Keeps the chosen day where it still exists: day 31 with the month turned to
                // February 2023 gives 28 rows and day 28.
                int dayIndex = Math.min(dayWheel.getCurrentItem(), days - 1);
                dayWheel.setAdapter(new ArrayWheelAdapter<>(numbers(1, days)));
                dayWheel.setCurrentItem(dayIndex);
            }
        };
        yearWheel.addChangingListener(daysFollow);
        monthWheel.addChangingListener(daysFollow);
    }

    private static void initTime(Context context, int textSize, int lineDrawable, WheelView hourWheel,
                                 WheelView minuteWheel, int hour, int minute, boolean cyclic) {
        // Hour and minute serve directly as indexes because the lists start at 00.
        setup(context, hourWheel, new ArrayWheelAdapter<>(numbers(0, 23)), textSize, lineDrawable, hour);
        setup(context, minuteWheel, new ArrayWheelAdapter<>(numbers(0, 59)), textSize, lineDrawable, minute);
        hourWheel.setCyclic(cyclic || hourWheel.isCyclic());
        minuteWheel.setCyclic(cyclic || minuteWheel.isCyclic());
    }

    private static void setup(Context context, WheelView wheel, WheelAdapter adapter, int textSize, int lineDrawable, int index) {
        wheel.setAdapter(adapter);
        // textSize is in sp; 16sp on a screen with scaledDensity 2 gives 32px.
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        // 0 leaves the wheel's select line as it was.
        if (lineDrawable != 0)
            wheel.setCenterDrawable(context.getResources().getDrawable(lineDrawable));
        // Comes last because setCurrentItem does nothing until the wheel has items.
        wheel.setCurrentItem(index);
    }

    private static void closeOnClick(View view) {
        if (view == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.removeDialog(v);
            }
        });
    }

    private static String item(WheelView wheel) {
        return wheel.getAdapter().getItem(wheel.getCurrentItem());
    }

    private static String[] numbers(int from, int to) {
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++)
            items[i] = String.format(Locale.US, "%02d", from + i);
        return items;
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear drops the present time so only the given year and month count; Calendar months
        // start at 0, so month 2 is set as 1.
        c.clear();
        c.set(year, month - 1, 1);
        // daysIn(2024, 2) gives 29 and daysIn(2023, 2) gives 28.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
