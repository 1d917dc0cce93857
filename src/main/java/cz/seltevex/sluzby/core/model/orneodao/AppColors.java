/*
 * Colour values of the bars and home screen as strings, plus a flag for a transparent home
 * background.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Colours of the app's bars and home screen (AppColors_Table).
 */
public class AppColors implements Serializable {

	public Long id;

	@Expose
	public String accent;
	@Expose
	public String barBackground;
	@Expose
	public String barIcon;
	@Expose
	public String barFont;
	@Expose
	public String homeFont;
	@Expose
	public String homeBackground;
	@Expose
	public String homeTitle;
	@Expose
	public String homeDescription;
	@Expose
	public String homeDescription2;
	@Expose
	public Boolean isHomeBackgroundTransparent;
}
