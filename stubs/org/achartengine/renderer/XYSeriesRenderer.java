// Stand-in for AChartEngine's XYSeriesRenderer (the library is not served): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    /**
     * A renderer with no style set gives null here, unlike AChartEngine, which starts at
     * PointStyle.POINT.
     */
    private PointStyle pointStyle;
    private float lineWidth = 1;
    private boolean fillPoints;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLines() {
        return fills;
    }

    /** A filled area between the series' line and the chart's bottom. */
    public static class FillOutsideLine {

        /**
         * Only BELOW is defined in this stub, unlike AChartEngine, whose Type also offers other
         * kinds such as ABOVE.
         */
        public enum Type {
            BELOW
        }

        private final Type type;
        private int color = Color.argb(80, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
