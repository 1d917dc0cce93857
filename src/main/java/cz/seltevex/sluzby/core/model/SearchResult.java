/*
 * Models one firm from search results, mapped from JSON by Gson, with FirmsList wrapping a page of
 * firms, sections and a cursor. An item either arrives with basic list data or is created from a
 * detail URL alone with hasBasicData false. fillDetailData later merges a SearchResultDetail into
 * the same object and sets hasDetailData. Map and address helpers derive a position and display
 * text from whichever GPS and address fields are present.
 */
package cz.seltevex.sluzby.core.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.seltevex.sluzby.core.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {

	public SearchResult() {
		hasBasicData = true;
	}
	/**
	 * Creates a placeholder that knows only where its detail lives, so callers can see from
	 * hasBasicData that the list fields are still empty.
	 */
	public SearchResult(String detailUrl) {
		this.detailUrl = detailUrl;
		this.hasBasicData = false;
	}

	/**
	 * Because the class is not static, each FirmsList instance is tied to an enclosing
	 * SearchResult.
	 */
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
	/**
	 * The JSON keys "id", "idNumber" and "address" are mapped onto the differently named fields
	 * below.
	 */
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

	/**
	 * Returns null when no GPS point is known, so callers must check before placing a map marker.
	 */
	public LatLng getGpsPos() {
		return gps == null ? null : new LatLng(gps.lat, gps.lon);
	}

	public int getMapIconResourceId() {
		return R.drawable.map_pin_check;
	}

	/***
	 * Fill this search result object with firm detail data
	 * @param detail firm detail data; nothing is changed when null
	 */
	public void fillDetailData(SearchResultDetail detail) {
		// Most fields are overwritten even when the detail value is null. Only the address, its
		// GPS point and formUrl are skipped when absent, so the earlier values survive.
		if (detail == null) return;

		this.sluzbyId = detail.sluzbyId;
		this.aresId = detail.aresId;
		this.name = detail.name;
		this.description = detail.description;
		this.categoryNames = detail.categoryNames;
		// detail.ratings must not be null. The count comes from the array length, not from a
		// separate field.
		this.ratingsCount = detail.ratings.length;
		// When the address has no GPS point, any GPS value from the list data is kept.
		if (detail.address != null) {
			this.fullAddress = detail.address;
			// take GPS from the address when it has one
			if (detail.address.gps != null) this.gps = detail.address.gps;
		}
		if (detail.formUrl != null) this.formUrl = detail.formUrl;
		this.ratingPercentage = detail.ratingPercentage;
		this.distance = detail.distance;
		this.isRecommended = detail.isRecommended;
		this.isFavourite = detail.isFavourite;
		this.isOwned = detail.isOwned;
		this.email = detail.email;
		this.phone = detail.phone;
		this.phone2 = detail.phone2;
		this.web = detail.web;
		this.webUrl = detail.webUrl;
		this.ratings = detail.ratings;
		this.infoUrl = detail.infoUrl;
		this.simpleAddress = detail.simpleAddress;
		this.payerInfo = detail.payerInfo;
		this.contactFormUrl = detail.contactFormUrl;

		// This is set last, after all detail fields have been copied.
		this.hasDetailData = true;
	}

	/**
	 * Prefers the formatted full address from the detail data, and falls back to the simple
	 * address string, which may be null.
	 */
	public String getAddress() {
		return fullAddress == null ? simpleAddress : fullAddress.toString();
	}

	public int getSluzbyId() {
		return sluzbyId;
	}
}
