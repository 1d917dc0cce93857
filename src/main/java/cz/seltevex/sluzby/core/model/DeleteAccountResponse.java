/*
 * Holds the read-only result of an account deletion request, a deleted flag and a server message,
 * filled by Gson.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeleteAccountResponse implements Serializable {

	@Expose
	boolean deleted;
	@Expose
	String message;

	public boolean isDeleted() {
		return deleted;
	}

	public String getMessage() {
		return message;
	}
}
