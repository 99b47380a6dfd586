/*
 * Builds the achartengine datasets and renderers that chart subclasses pass to the library.
 * buildDataset or buildBarDataset turn titles and value arrays into series, buildRenderer or
 * buildBarRenderer add one series renderer per colour, and setChartSettings fixes titles, axis
 * ranges and colours. Series and renderers pair up by index, so series i is drawn with the
 * renderer added i-th.
 */
package wxga.lanroren.cn.chart;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * The dataset and renderer builders that SFChart's charts share: one series per title, one
 * series renderer per colour.
 */
public abstract class SFChartUtility {

    /** Series i is titles[i], its points xValues.get(i)[k], yValues.get(i)[k]. */
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // The loop runs over titles, so xValues and yValues each need at least titles.length
        // arrays, or get throws.
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            // Points stop at the shorter of the two arrays: an x array of length 5 and a y array
            // of length 3 give three points.
            for (int k = 0; k < xV.length && k < yV.length; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /** One line renderer per colour, with the point style of the same index. */
    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            // styles must be at least as long as colors, or the index runs past its end.
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /** Series i of the bars is titles[i], value k at x = k (the slot index). */
    protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Unlike buildDataset, a surplus of titles or of value arrays is dropped: 3 titles and 2
        // arrays give two series.
        for (int i = 0; i < titles.length && i < values.size(); i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] v = values.get(i);
            for (int k = 0; k < v.length; k++) {
                // x is the slot index, so values {4, 7} plot at x 0 and x 1.
                series.add(k, v[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        for (int color : colors) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Only the values passed are set; other renderer settings stay as the builders left them.
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
                                    double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }
}
