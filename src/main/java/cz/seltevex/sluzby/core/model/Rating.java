package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A firm's rating. percentage is 0 to 100; date is "yyyy-MM-dd".
 */
public class Rating implements Serializable {

	@Expose
	public String text;
	@Expose
	public int percentage;
	@Expose
	public String authorName;
	@Expose
	public String date;

	/**
	 * The date as midnight in the device's time zone, or null when it does not parse.
	 */
	public Date getDate() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
