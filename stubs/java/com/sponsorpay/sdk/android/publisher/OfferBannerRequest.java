// Stand-in for the SponsorPay SDK's OfferBannerRequest (type only).
package com.sponsorpay.sdk.android.publisher;

public class OfferBannerRequest {
}
