/*
 * Holds one gift card prize, with its name, logo file name, description, numeric id and
 * denominations, behind plain getters and setters.
 */
package com.pridetro;

class CardPrize {
	String strName;
	String strLogo;
	String strDescription;

	int nId;
	GiftDenomination [] denoms;
	
	
	 /**
	  * The id arrives as text and is parsed, so non-numeric text throws NumberFormatException
	  * here, as it does in setId.
	  */
	 public CardPrize(String strId, String name, String logo, String description) {
		 nId = Integer.parseInt(strId);
		 strName = name;
		 strLogo = logo;
		 strDescription = description;		 	
	}
	 
	 public int getId() {
	 		return this.nId;
	 }
	 
	public void setId(String strId){
	    this.nId = Integer.parseInt(strId);
    }

    public String getName(){
	    return this.strName;
    }
 
    public void setName(String name){
 	    this.strName = name;
    }
 	 
    public String getLogo(){
	    return this.strLogo;
    }
 
    public void setLogo(String logo){
 	    this.strLogo = logo;
    }
	/**
	 * Builds the logo URL from the site prefix; for example, logo "a.png" gives strSitePrefix +
	 * "mobile/logo/a.png".
	 */
	public String getLogoImgPath() {
	    return AppConfig.strSitePrefix+"mobile/logo/" + getLogo();
    }  
    
    public String getDes(){
	    return this.strDescription;
	}

	public void setDenomincations(GiftDenomination[] inDenoms) {
		denoms = inDenoms;
	}
	public GiftDenomination [] getDenomincations() {
		return this.denoms;
	}
	
}
