/*
 * Server answer carrying one message text, e.g. for sendForgottenPassword.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

public class MessageResponse {

	@Expose
	public String message;
}
