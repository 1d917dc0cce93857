package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * Value of a file form item: the uploaded file's id and title, or delete to remove the file.
 */
public class FileResponseData {

	@Expose
	public Integer id;
	@Expose
	public String title;
	@Expose
	public boolean delete;
}
