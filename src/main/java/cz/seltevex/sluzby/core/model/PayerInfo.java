package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayerInfo implements Serializable {

	@Expose
	public String vatPayerState;
	@Expose
	public String vatIdNumber;
	@Expose
	public String vatReliabilityState;
	@Expose
	public String[] vatBankAccountNumbers;
	@Expose
	public String actualizationDate;
	@Expose
	public String actualizationUrl;
	@Expose
	public String insolvencyWebUrl;
	@Expose
	public String insolvencyState;
	@Expose
	public int insolvencyRecordsCount;

	/**
	 * Not exposed, so Gson never fills it. It is only a cache for getLastUpdateDate.
	 */
	private Date lastUpdateDate;

	// Parsed lazily from actualizationDate and cached
	public Date getLastUpdateDate() {
		// A failed parse leaves the cache null, so the next call parses again and also returns
		// null. Without a date there is nothing to parse.
		if (lastUpdateDate != null || actualizationDate == null) return lastUpdateDate;

		// Date only, read as midnight in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			lastUpdateDate = format.parse(actualizationDate);
		} catch (ParseException e) { e.printStackTrace(); }
		return lastUpdateDate;
	}
}
