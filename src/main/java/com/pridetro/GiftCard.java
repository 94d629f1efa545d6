/*
 * Holds one gift card's numeric id, brand and logo string, with getters and setters for each.
 */
package com.pridetro;

class GiftCard {
	int cardId;
	String strBrand;
	String strLogo;
	
	/**
	 * Both the constructor and setId parse the id with Integer.parseInt, so a non-numeric or null
	 * string throws.
	 */
	public GiftCard(String strCardId, String brand, String logo) {
		cardId = Integer.parseInt(strCardId);
		strBrand = brand;
		strLogo = logo;
	}
	
	public int getId() {
		return cardId;
	}
	
	public void setId(String strId) {
		cardId = Integer.parseInt(strId);
	}
	
	public String getBrand() {
		return strBrand;
	}
	
	public void setBrand(String brand) {
		strBrand = brand;
	}
	
	public String getLogo() {
		return strLogo;
	}
	
	public void setLogo(String logo) {
		strLogo = logo;
	}
}
