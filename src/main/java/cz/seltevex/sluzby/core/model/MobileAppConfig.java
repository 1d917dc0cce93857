/*
 * Filled by getAppConfig from the config answer: promo text, link and API action for the home and
 * searching screens, plus commissionLoginInfoText.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * The app's configuration from the server, saved by PrefManager.saveConfig.
 */
public class MobileAppConfig {

	@Expose
	public String homePromoApiAction;
	@Expose
	public String homePromoText;
	@Expose
	public String homePromoUrl;
	@Expose
	public String searchingPromoApiAction;
	@Expose
	public String searchingPromoText;
	@Expose
	public String searchingPromoUrl;
	@Expose
	public String commissionLoginInfoText;
}
