/*
 * Three outcomes per placement request: ignored, loaded with an offer, or failed with a numeric
 * error code.
 */
package com.ralbetia;

/**
 * Receives the outcome of RalbetiaOfferManager.requestPlacement.
 */
public interface RalbetiaOfferRequestListener {

    void onIgnoreOffer(String placementTag);

    void onLoadOffer(RalbetiaOffer offer);

    void onFailedToLoadOffer(String placementTag, int errorCode);
}
