package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * The server's answer to a submitted form.
 */
public class FormMessage {

	@Expose
	public String message;
}
