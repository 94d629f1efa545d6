// Stand-in for the SponsorPay SDK's OfferBanner (type only).
package com.sponsorpay.sdk.android.publisher;

public class OfferBanner {
}
