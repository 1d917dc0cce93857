package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * The logged-in user's account, from account/info.
 */
public class AccountInfo {

	@Expose
	public String firstName;
	@Expose
	public String lastName;
}
