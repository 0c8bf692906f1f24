/*
 * Stand-in for the framework type com.lf.commons.gui.charts.ChartUtils, which is not available here.
 * XY charts with XChart: a chart with title and axis titles, coloured series, the chart as an image.
 */
package com.lf.commons.gui.charts;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYChartBuilder;
import org.knowm.xchart.XYSeries;

public class ChartUtils {

	private ChartUtils() {
	}

	public static XYChart createChart(String title, String xTitle, String yTitle) {
		return new XYChartBuilder().width(800).height(500).title(title != null ? title : "").xAxisTitle(xTitle).yAxisTitle(yTitle).build();
	}

	/** A series of x values (numbers or dates) and y values. */
	public static XYSeries addSeries(XYChart chart, String name, Color color, List x, List y) {
		XYSeries s = chart.addSeries(name, x, y);
		if (color != null) {
			s.setLineColor(color);
			s.setMarkerColor(color);
		}
		return s;
	}

	public static XYSeries addSeries(XYChart chart, String name, double[] x, double[] y, Color color) {
		XYSeries s = chart.addSeries(name, x, y);
		if (color != null) {
			s.setLineColor(color);
			s.setMarkerColor(color);
		}
		return s;
	}

	/** @return the chart drawn at its size */
	public static BufferedImage toImage(XYChart chart) {
		return BitmapEncoder.getBufferedImage(chart);
	}
}
