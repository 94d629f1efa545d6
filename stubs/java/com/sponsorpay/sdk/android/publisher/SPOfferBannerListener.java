// Stand-in for the SponsorPay SDK's SPOfferBannerListener interface.
package com.sponsorpay.sdk.android.publisher;

public interface SPOfferBannerListener {
	void onSPOfferBannerAvailable(OfferBanner banner);
	void onSPOfferBannerNotAvailable(OfferBannerRequest request);
	void onSPOfferBannerRequestError(OfferBannerRequest request);
}
