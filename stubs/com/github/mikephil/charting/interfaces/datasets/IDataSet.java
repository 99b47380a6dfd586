// Stand-in for MPAndroidChart's IDataSet (the library is not served): the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
