/*
 * Draws a line chart of daily cigarette counts onto a supplied Canvas, with a flat quota line read
 * from settings underneath it, and separately a carbon-monoxide bar. The constructor fixes the
 * geometry from the size and text size. draw then paints the vertical grid and x labels, the
 * horizontal grid and y labels, the quota line and finally the smoking line, each over the last.
 * The two label passes store horizontalStep and verticalStep, which drawLinearChart divides by, so
 * they must run before either line.
 */
package com.belteto.quit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;

import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.helpers.StatisticsHelper;

public class LinearChart {
	/**
	 * Six x labels give five columns, and the label at zero is not written; four y labels give
	 * three rows.
	 */
	private final int COUNT_HORIZONTAL_LABEL = 6;
	private final int COUNT_VERTICAL_LABEL = 4;
	/**
	 * Days per column and cigarettes per row, set by the label passes and read by drawLinearChart.
	 */
	private int horizontalStep;
	private int verticalStep;
	/**
	 * Both defaults are replaced in the constructor from the text size.
	 */
	private int HORIZONTAL_LABEL_HEIGHT = 18;
	private int VERTICAL_LABEL_WIDTH =  18;
	/**
	 * Full width, used as the right end of the horizontal grid lines; chartWidth leaves out the
	 * y-label strip at the left.
	 */
	private int areaWidth;
	private int chartHeight;
	private int chartWidth;
	
	private int[] values;
	
	private Paint paintGrid = new Paint();
	private Paint paintSmoking = new Paint();
	private Paint paintLabel = new Paint();
	private Paint paintShadow = new Paint();
	private Paint paintPointGreen = new Paint();
	private Paint paintPointRed = new Paint();
	private Paint paintQuota = new Paint();
	private Paint paintLevelCO = new Paint();
	
	public LinearChart(int width, int height, int[] smokingValues, int textSize, int textColor) {
		// No values are drawn as one day without cigarettes, so the steps below never reach zero.
		if (smokingValues == null || smokingValues.length == 0) {
			values = new int[1];
		} else {
			values = smokingValues;
		}
		
		areaWidth = width;
		HORIZONTAL_LABEL_HEIGHT = textSize;
		// For example, textSize 20 gives a 28 px label strip and a chart 20 px shorter than
		// height.
		VERTICAL_LABEL_WIDTH = (int)(textSize * 1.4);
		chartHeight = height - HORIZONTAL_LABEL_HEIGHT;
		chartWidth = width - VERTICAL_LABEL_WIDTH;
		
		paintGrid.setColor(Color.GRAY);
		paintLabel.setColor(textColor);
		paintLabel.setTextSize(textSize);
		paintSmoking.setColor(Color.GREEN);
		paintSmoking.setStrokeWidth(2);
		paintSmoking.setAntiAlias(true);
		paintShadow.setColor(0x7f00ff00);
		paintPointGreen.setColor(Color.GREEN);
		paintPointRed.setColor(Color.RED);
		paintQuota.setColor(Color.RED);
		paintQuota.setStrokeWidth(2);
		paintQuota.setAntiAlias(true);
	}
	
	private int getMax(int[] values) {
		// Empty input would return Integer.MIN_VALUE; every caller here passes at least one
		// element.
		int maximum = Integer.MIN_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (values[i] > maximum) {
				maximum = values[i];
			}
		}
		return maximum;
	}
	
	private int getHorizontalStep(int[] smokingValues) {
		// Ceiling division over five columns: 12 days give (12 + 4) / 5 = 3, so the labels read 3,
		// 6, 9, 12, 15 and every day fits.
		final int COUNT_COLUMN = COUNT_HORIZONTAL_LABEL - 1 - 1;
		return (smokingValues.length + COUNT_COLUMN) / (COUNT_HORIZONTAL_LABEL - 1);
	}

	private void drawHorizontalLabel(Canvas canvas, int[] values) {
		horizontalStep = getHorizontalStep(values);
		for(int i = 0; i < COUNT_HORIZONTAL_LABEL; i++) {
			if (i != 0) {
				// Moved left by 0.7 of the text height so the number lies across its grid line
				// instead of starting on it.
				canvas.drawText(String.valueOf(horizontalStep * i), 
                    	VERTICAL_LABEL_WIDTH + chartWidth * i / (COUNT_HORIZONTAL_LABEL - 1) - (int)(0.7f * HORIZONTAL_LABEL_HEIGHT), 
                    	chartHeight + paintLabel.getTextSize(), paintLabel);
			}
            canvas.drawLine(VERTICAL_LABEL_WIDTH + chartWidth * i / (COUNT_HORIZONTAL_LABEL - 1) - 1, 
            				0, 
            				VERTICAL_LABEL_WIDTH + chartWidth * i / (COUNT_HORIZONTAL_LABEL - 1) - 1, 
            				chartHeight, paintGrid);
		}
	}
	
	private int getVerticalStep(int[] smokingValues) {
		int maximum = getMax(smokingValues);
		int step = 1;
		int quota = 0;
		if (SettingsHelper.getInstance() != null) { 
			quota = SettingsHelper.getInstance().getInt("quota", 0);
		}
		// Every element is the quota, so maxQuota is just the quota and the scale covers whichever
		// is higher, the heaviest day or the quota.
		int[] quotaValues = new int[smokingValues.length];
		for (int i = 0; i < quotaValues.length; i++) {
			quotaValues[i] = quota;
		}
		int maxQuota = getMax(quotaValues);
		if (maxQuota > maximum) {
			maximum = maxQuota;
		}
		// Adding one keeps the peak below the top line before ceiling division by three rows: peak
		// 7 and quota 10 give 11, then (11 + 2) / 3 = 4, so the labels read 12, 8, 4.
		maximum += 1;
		if (maximum != 0) {
			final int COUNT_COLUMN = COUNT_VERTICAL_LABEL - 1 - 1;
			step = (maximum + COUNT_COLUMN) / (COUNT_VERTICAL_LABEL - 1);
		}
		return step;
	}
	
	private void drawVerticalLabel(Canvas canvas, int[] smokingValues) {
		verticalStep = getVerticalStep(smokingValues);
		for(int i = 0; i < COUNT_VERTICAL_LABEL; i++) {
            // The bottom line stands for zero and gets no label; each label's baseline sits one
            // text height below its line.
            if (i != COUNT_VERTICAL_LABEL - 1) {
            	canvas.drawText(String.valueOf(verticalStep * (COUNT_VERTICAL_LABEL - i - 1)), 0, 
            					chartHeight * i / (COUNT_VERTICAL_LABEL - 1) + HORIZONTAL_LABEL_HEIGHT, 
            					paintLabel);
            }
        	canvas.drawLine(VERTICAL_LABEL_WIDTH, chartHeight * i / (COUNT_VERTICAL_LABEL - 1), areaWidth, 
					chartHeight * i / (COUNT_VERTICAL_LABEL - 1), paintGrid);
        }
	}
	
	private PointF drawLinearChart(Canvas canvas, int[] points, Paint paintLinearChart, int colorStart, int colorEnd, float shadow) {
		int maximum = getMax(points);
		// The division is in integers before the float store: width 500, 12 days and step 3 give
		// 6000 / 15 = 400 px, so points are about 33 px apart.
		float lineWidth = chartWidth * points.length / (horizontalStep * (COUNT_HORIZONTAL_LABEL - 1));
		// Pixel height of the largest value on the verticalStep * 3 scale; each y is scaled
		// against it. All-zero points skip this and lie on the baseline.
		float maxValueHeight = chartHeight * maximum / (verticalStep * (COUNT_VERTICAL_LABEL - 1));
		float lastX = VERTICAL_LABEL_WIDTH;
		float lastY = 0f;
        if (maximum != 0) {
        	lastY = chartHeight - ( maxValueHeight * ((float)points[0] / (float)maximum));
        } else {
        	lastY = chartHeight;
        }
        for (int i = 0; i < points.length; i++) {
        	float y = 0f;
	        if (maximum != 0) {
	        	y = chartHeight - ( maxValueHeight * ((float)points[i] / (float)maximum));
	        } else {
	        	y = chartHeight;
	        }
	        // At i = 0, x equals lastX, so the fill loop does not run (no division by x - lastX =
	        // 0) and the segment is one point.
	        float x = VERTICAL_LABEL_WIDTH + (lineWidth / points.length) * i;
	        // Fill the area under the line segment column by column with a vertical gradient
	        for (float j = lastX; j < x; j+=1.0f) {
	        	// Each one-pixel column gets a gradient that starts at the line's interpolated
	        	// height and fades over shadow pixels; CLAMP keeps colorEnd below that.
	        	Shader shader = new LinearGradient(0f, lastY - ((lastY - y) * (j - lastX)/(x - lastX)), 
		        								   0f, lastY - ((lastY - y) * (j - lastX)/(x - lastX)) + shadow, 
		        								   colorStart, colorEnd, Shader.TileMode.CLAMP);
	        	paintGrid.setShader(shader);
	        	canvas.drawLine(j, lastY - ((lastY - y) * (j - lastX)/(x - lastX)), j, chartHeight, paintGrid);
	        }
	        canvas.drawLine(lastX, lastY, x, y, paintLinearChart);
	        lastX = x;
	        lastY = y;
        }
        // The final point lets callers mark the latest day.
        return new PointF(lastX, lastY);
	}
	
	private void drawChartOfSmoking(Canvas canvas, int[] points) {
		// The fill reaches one grid row plus 5 px, fading from translucent green to alpha zero.
		PointF point = drawLinearChart(canvas, points, paintSmoking, 0x5F00FF00, 0x0000FF00, 5 + chartHeight / (COUNT_VERTICAL_LABEL - 1));
		// A 28 px label strip gives radius 28 / 4.2, cut to 6.
		canvas.drawCircle(point.x, point.y, (int)(VERTICAL_LABEL_WIDTH / 4.2), paintPointGreen);
	}
	
	private void drawChartOfQuotas(Canvas canvas, int length) {
		int quota = 0;
		if (SettingsHelper.getInstance() != null) { 
			quota = SettingsHelper.getInstance().getInt("quota", 0);
		}
		
		// Same length as values, so the quota line spans the same width as the smoking line.
		int [] quotaValues = new int[length];
		for (int i = 0; i < quotaValues.length; i++) {
			quotaValues[i] = quota;
		}
		
		// Drawn before the smoking line so that line covers it, with a shorter fill of a tenth of
		// the height plus 5 px.
		PointF point = drawLinearChart(canvas, quotaValues, paintQuota, 0x4FFF0000, 0x00FF0000, 5 + chartHeight / 10);
		canvas.drawCircle(point.x, point.y, (int)(VERTICAL_LABEL_WIDTH / 4.2), paintPointRed);
	}

	public void draw(Canvas canvas) {
		drawHorizontalLabel(canvas, values);
		drawVerticalLabel(canvas, values);
		drawChartOfQuotas(canvas, values.length);
		drawChartOfSmoking(canvas, values);
	}
	
	public void drawLevelCO(Canvas canvas) {
		canvas.drawText(SettingsHelper.get(R.string.level_co),
						0,
						chartHeight + HORIZONTAL_LABEL_HEIGHT - 4,
						paintLabel);
		// Throws NumberFormatException unless the level is an integer string; the floor of 2 keeps
		// a sliver of bar showing.
		int level = Integer.parseInt(StatisticsHelper.getCOLevel());
		if (level < 2) {
			level = 2;
		}
		// The bar spans chartHeight - 8 px at level 100 and is offset 3 px down: chartHeight 108
		// and level 50 draw it from y 53 to 103.
		int maximum = chartHeight - 8;
		// Bands: below 33 is green, 33 to 65 yellow, 66 and above red.
		if (level < 33) {
			paintLevelCO.setColor(Color.GREEN);
		} else if (level >= 33 && level < 66) {
			paintLevelCO.setColor(Color.YELLOW);
		} else if (level >= 66) {
			paintLevelCO.setColor(Color.RED);
		}
		canvas.drawRect(2, maximum - (maximum * level / 100) + 3,
			     	    20, maximum + 3, paintLevelCO);
	}

}
