package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A firm in the account's lists. url is the firm's edit menu.
 */
public class SimpleFirm implements Serializable {

	@Expose
	public int id;
	@Expose
	public String name;
	@Expose
	public String url;

	public static class FirmList {
		@Expose
		public List<SimpleFirm> firms;
	}
}
