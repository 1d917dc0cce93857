package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Paging state of a list answer. nextPage is null on the last page.
 */
public class Cursor implements Serializable {

	@Expose
	public Integer nextPage;
	@Expose
	public Integer itemsCount;
}
