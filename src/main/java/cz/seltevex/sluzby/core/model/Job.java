package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A job (commission). contact is filled only in the detail answer, and its email and phone only
 * with the job's key or for a logged-in user.
 */
public class Job implements Serializable {

	@Expose
	public String id;
	@Expose
	public String title;
	@Expose
	public String description;
	@Expose
	public String advertiserName;
	@Expose
	public String keyFormUrl;
	@Expose
	public List<String> categoryNames;
	@Expose
	public List<String> localityNames;
	@Expose
	public boolean isActive;
	@Expose
	public Contact contact;

	public static class Contact implements Serializable {
		@Expose
		public String email;
		@Expose
		public String phone;
	}
}
