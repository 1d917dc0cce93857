package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A firm's detail, from a search result's detailUrl. SearchResult.fillDetailData copies it in;
 * ratings must be present (an empty array when there are none).
 */
public class SearchResultDetail implements Serializable {

	@Expose
	public int sluzbyId;
	@Expose
	public String aresId;
	@Expose
	public String name;
	@Expose
	public String description;
	@Expose
	public String[] categoryNames;
	@Expose
	public Rating[] ratings;
	@Expose
	public Address address;
	@Expose
	public String formUrl;
	@Expose
	public int ratingPercentage;
	@Expose
	public int distance;
	@Expose
	public boolean isRecommended;
	@Expose
	public boolean isFavourite;
	@Expose
	public boolean isOwned;
	@Expose
	public String email;
	@Expose
	public String phone;
	@Expose
	public String phone2;
	@Expose
	public String web;
	@Expose
	public String webUrl;
	@Expose
	public String infoUrl;
	@Expose
	public String simpleAddress;
	@Expose
	public PayerInfo payerInfo;
	@Expose
	public String contactFormUrl;
}
