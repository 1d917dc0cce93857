package cz.seltevex.sluzby.core.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.seltevex.sluzby.core.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A firm entry. It may hold only a detail URL until fillDetailData copies in the detail data.
 */
public class SearchResult implements Serializable {

	/**
	 * Gson uses this constructor, so parsed results keep hasBasicData true unless the JSON sets
	 * it.
	 */
	public SearchResult() {
		hasBasicData = true;
	}
	/**
	 * A placeholder that knows only where its detail is. It is marked as having no basic data.
	 */
	public SearchResult(String detailUrl) {
		this.detailUrl = detailUrl;
		this.hasBasicData = false;
	}

	public class FirmsList {
		@Expose
		public String resultType;
		@Expose
		public String message;
		@Expose
		public ArrayList<SearchResult> firms;
		@Expose
		public ArrayList<Section> sections;
		@Expose
		public Cursor cursor;
	}

	public enum Type { ARES, SLUZBY }
	@Expose
	@SerializedName("id")
	public int sluzbyId;
	@Expose
	@SerializedName("idNumber")
	public String aresId;
	@Expose
	public String detailUrl;
	@Expose
	@SerializedName("address")
	public String shortAddress;
	@Expose
	public String simpleAddress;
	@Expose
	public String addressCity;
	@Expose
	public Gps gps;
	@Expose
	public String infoUrl;
	@Expose
	public String formUrl;
	@Expose
	public String name;
	@Expose
	public String description;
	@Expose
	public boolean isRecommended;
	@Expose
	public boolean isFavourite;
	@Expose
	public boolean isOwned;
	@Expose
	public String[] categoryNames;
	@Expose
	public int ratingPercentage;
	@Expose
	public int ratingsCount;
	@Expose
	public Rating[] ratings;
	@Expose
	public boolean hasDetailData;
	@Expose
	public boolean hasBasicData;
	@Expose
	public Section section;
	@Expose
	public String phone;
	@Expose
	public String phone2;
	@Expose
	public String email;
	@Expose
	public String web;
	@Expose
	public String webUrl;
	@Expose
	public int distance;
	@Expose
	public PayerInfo payerInfo;
	@Expose
	public Address fullAddress;
	@Expose
	public String contactFormUrl;

	public LatLng getGpsPos() {
		// Null when there is no GPS, so map callers must check for null.
		return gps == null ? null : new LatLng(gps.lat, gps.lon);
	}

	public int getMapIconResourceId() {
		return R.drawable.map_pin_check;
	}

	/***
	 * Fill this search result object with firm detail data
	 * @param core firm detail data; nothing is changed when null
	 */
	public void fillDetailData(SearchResultDetail core) {
		if (core == null) return;

		this.sluzbyId = core.sluzbyId;
		this.aresId = core.aresId;
		this.name = core.name;
		this.description = core.description;
		this.categoryNames = core.categoryNames;
		// core.ratings must not be null. The count comes from the array length, not from a
		// separate field.
		this.ratingsCount = core.ratings.length;
		// The address, its GPS and formUrl are only replaced when present. All other fields are
		// overwritten even with null.
		if (core.address != null) {
			this.fullAddress = core.address;
			// take GPS from the address when it has one
			if (core.address.gps != null) this.gps = core.address.gps;
		}
		if (core.formUrl != null) this.formUrl = core.formUrl;
		this.ratingPercentage = core.ratingPercentage;
		this.distance = core.distance;
		this.isRecommended = core.isRecommended;
		this.isFavourite = core.isFavourite;
		this.isOwned = core.isOwned;
		this.email = core.email;
		this.phone = core.phone;
		this.phone2 = core.phone2;
		this.web = core.web;
		this.webUrl = core.webUrl;
		this.ratings = core.ratings;
		this.infoUrl = core.infoUrl;
		this.simpleAddress = core.simpleAddress;
		this.payerInfo = core.payerInfo;
		this.contactFormUrl = core.contactFormUrl;

		// hasBasicData is not changed here.
		this.hasDetailData = true;
	}

	public String getAddress() {
		// The full address is preferred. The fallback simpleAddress may itself be null.
		return fullAddress == null ? simpleAddress : fullAddress.toString();
	}

	public int getSluzbyId() {
		return sluzbyId;
	}
}
