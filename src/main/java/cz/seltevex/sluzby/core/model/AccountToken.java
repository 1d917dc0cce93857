package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * Token from account/token. validity is the expiry in epoch seconds as the server sends it;
 * AccountManager stores it in milliseconds.
 */
public class AccountToken {

	@Expose
	public int id;
	@Expose
	public String token;
	@Expose
	public long validity;

	public AccountToken() {
	}
}
