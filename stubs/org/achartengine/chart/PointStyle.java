// Stand-in for AChartEngine's PointStyle (the library is not served): the point shapes the app uses.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
