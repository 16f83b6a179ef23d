package com.lordavia.ad;

/**
 * Holder for one ad's position, network name and type; every field stays null until its setter
 * is called.
 */
public class AdAppInfo {
    private String adPosition;
    private String adName;
	private String adType;

	public String getAdPosition() {
		return adPosition;
	}

	public void setAdPosition(String adPosition) {
		this.adPosition = adPosition;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}
	
}
