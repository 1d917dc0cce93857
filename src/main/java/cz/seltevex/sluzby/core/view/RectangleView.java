/*
 * Draws a small fixed-size swatch. A 50-pixel square is filled in a settable color, and two inset
 * bands cover its inside: yellow on top and cyan below. Only a 3-pixel border of the chosen color
 * stays visible.
 */
package cz.seltevex.sluzby.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectangleView extends View {

	/**
	 * The value must be a string that Color.parseColor accepts, otherwise onDraw throws.
	 */
	String color = "#000000";
	Paint paint = new Paint();

	public RectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// These constants give the square from 30 to 80 on both axes. The inner bands span x 33 to
		// 77, with yellow from y 33 to 60 and cyan from y 60 to 77.
		final int lineWidth = 3, rectWidth = 50, boardBorderWidth = 3,
				colorSeparator = 5;
		final int edgeSpaceRatio = 27, edgeWidthRatio = 2;
		final float left = lineWidth + edgeSpaceRatio, top = left, right = left
				+ rectWidth, bottom = top + rectWidth;
		paint.setColor(Color.parseColor(color));
		paint.setStrokeWidth(lineWidth);
		canvas.drawRect(left, top, right, bottom, paint);

		paint.setStrokeWidth(0);
		paint.setColor(Color.CYAN);
		canvas.drawRect(left + boardBorderWidth, top + rectWidth / edgeWidthRatio
				+ colorSeparator, right - boardBorderWidth, bottom
				- boardBorderWidth, paint);

		paint.setColor(Color.YELLOW);
		canvas.drawRect(left + boardBorderWidth, top + boardBorderWidth, right
				- boardBorderWidth, top + rectWidth / edgeWidthRatio
				+ colorSeparator, paint);
	}

	/**
	 * invalidate schedules a redraw, so the new color appears on the next frame.
	 */
	public void setColor(String c) {
		this.color = c;
		this.invalidate();
	}

}
