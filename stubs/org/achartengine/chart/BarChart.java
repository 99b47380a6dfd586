// Stand-in for AChartEngine's BarChart (the library is not served): only its bar types are named by
// the app; GraphicalView draws the bars.
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        DEFAULT, STACKED
    }
}
