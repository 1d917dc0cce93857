package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * Id of an uploaded file.
 */
public class TepmPictureId {

	@Expose
	public int id;
}
