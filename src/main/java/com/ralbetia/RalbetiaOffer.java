/*
 * The placement tag is fixed at construction. The package-private fields, including one of three
 * modes and a nested offer list, are set within the package.
 */
package com.ralbetia;

import java.util.List;

/**
 * An offer returned for a placement; filled in by RalbetiaOfferManager.parseOffer.
 */
public class RalbetiaOffer {

    public enum OfferMode { Shadow, Direct, Garden }

    private final String placementTag;

    OfferMode mode;
    String resourceName;
    String splashPage;
    String sessionId;
    String offerUrl;
    String offerName;
    String longName;
    String reward;
    List<RalbetiaOffer> offerList;

    public RalbetiaOffer(String placementTag) {
        this.placementTag = placementTag;
    }

    public String placementId() {
        return placementTag;
    }
}
