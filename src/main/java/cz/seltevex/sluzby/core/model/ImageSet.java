package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A firm's image set. addUrl is the form that adds an image.
 */
public class ImageSet {

	@Expose
	public String addUrl;
	@Expose
	public ArrayList<Item> items;

	public static class Item {
		@Expose
		public String url;
		@Expose
		public String deleteUrl;
	}
}
