/*
 * An image view that shows one of six star drawables for an integer rating. Each constructor and
 * setRating re-run initGUI, which maps the stored value to a drawable, so the image always follows
 * the latest value.
 */
package cz.seltevex.sluzby.core.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.seltevex.sluzby.core.R;

public class StarRatingIndicator extends ImageView {

	protected int value = 0;

	public StarRatingIndicator(Context context) {
		super(context);
		initGUI();
	}

	public StarRatingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI();
	}

	public StarRatingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGUI();
	}

	protected void initGUI() {
		this.setImageResource(getRatingResId(value));
	}

	/**
	 * The new value is shown at once, because the image resource is replaced here.
	 */
	public void setRating(int v) {
		this.value = v;
		initGUI();
	}

	/**
	 * Values fall into buckets of 20, with the upper bound inclusive. Values of 0 or below give
	 * star_0, 1 to 20 give star_1, and above 80 give star_5. For example, 45 gives star_3.
	 */
	public static int getRatingResId(int value) {
		if (value <= 0) {
			return R.drawable.star_0;
		} else if (value <= 20) {
			return R.drawable.star_1;
		} else if (value <= 40) {
			return R.drawable.star_2;
		} else if (value <= 60) {
			return R.drawable.star_3;
		} else if (value <= 80) {
			return R.drawable.star_4;
		} else {
			return R.drawable.star_5;
		}
	}

}
