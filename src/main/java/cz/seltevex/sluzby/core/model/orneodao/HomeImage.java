package cz.seltevex.sluzby.core.model.orneodao;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An image of the home screen with its texts and target (HomeImage_Table).
 */
public class HomeImage implements Serializable {

	public Long id;

	public Long configId;

	@Expose
	public String url;
	@Expose
	public String title;
	@Expose
	public String description;
	@Expose
	public String description2;
	@Expose
	public String logoUrl;
	@Expose
	public String targetUrl;
	@Expose
	public String targetAction;
}
