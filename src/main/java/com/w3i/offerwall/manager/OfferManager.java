package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.enums.SortOrder;

import java.util.List;

/**
 * Manages the lifecycle of a collection of offers and their currencies.
 * This class uses {@link ManagementService}
 */
public class OfferManager extends ItemManager<OfferBasic> {

    /**
     * This constant corresponds to Integer key to add/get index of selected offer to/from bundle
     */
    public static final String SELECTED_OFFER_INDEX = "SELECTED_OFFER_INDEX";

    /**
     * The offer that is currently held by the manager
     */
    private OfferBasic selectedOffer;

    /**
     * Creates new instance of OfferManager
     */
    private OfferManager() {
    }

    /**
     * Gives an instance of offer manager
     * 
     * @return {@link OfferManager}
     * @see OfferManager
     */
    public static synchronized OfferManager getInstance() {

        // check if there already one created instance of offerManager
        OfferManager offerManager = ManagementService.getInstance().getOfferManager();

        // The instance lives in ManagementService, not in a static field here. If that holder
        // returns null, a new manager with no selected offer is made.
        if (offerManager == null) {

            // create instance if not created yet
            offerManager = new OfferManager();
            ManagementService.getInstance().setOfferManager(offerManager);
        }

        return offerManager;
    }

    /**
     * Combines the base download parameters with the requested sort order.
     */
    public OfferDownloadParams getDownloadParams(SortOrder sortOrder) {
        return new OfferDownloadParams(super.getDownloadParams(), sortOrder);
    }

    /**
     * Gets the url for an icon file at a specific index
     * 
     * @param index an int
     * @return the url to the icon
     */
    public String getIconUrl(int index) {
        // index must be within the offer list, or get throws IndexOutOfBoundsException.
        return getItems().get(index).getSmallIconUrl();
    }

    /**
     * Gets a list of currencies associated with the offers
     * 
     * @return a {@link List} of {@link PublisherCurrency}
     */
    public List<PublisherCurrency> getOfferCurrencies() {
        // Currencies come from the first offer only. This throws on an empty list, so call it only
        // when hasCurrencies() is true.
        return getItems().get(0).getPublisherCurrencies();
    }

    /**
     * Gets the number of currencies
     * 
     * @return an int
     */
    public int getNumberOfCurrencies() {
        // Returns 0 for an empty offer list instead of throwing.
        return getItems().isEmpty() ?
                0 : getItems().get(0).getPublisherCurrencies().size();
    }

    /**
     * Used to check if the OfferManager has offers with currencies
     * 
     * @return a boolean
     */
    public boolean hasCurrencies() {
        // True whenever any offer exists, even if its currency list is empty.
        return !getItems().isEmpty();
    }

    /**
     * Gets the offer that is currently held by the manager
     * 
     * @return a {@link OfferBasic}
     * @see OfferBasic
     */
    public OfferBasic getSelectedOffer() {
        return selectedOffer;
    }

    /**
     * Sets the offer that will be held by the manager
     * 
     * @param offer a {@link OfferBasic}
     * @see OfferBasic
     */
    public void setSelectedOffer(OfferBasic offer) {
        // Shared through the singleton; the last caller wins, and null is stored as given.
        this.selectedOffer = offer;
    }
}
