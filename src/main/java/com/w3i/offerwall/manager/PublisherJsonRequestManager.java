package com.w3i.offerwall.manager;

import com.google.gson.Gson;
import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.advertiser.JsonRequestManager;
import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.offerwall.Version;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.CTAOfferClickRequestData;
import com.w3i.offerwall.business.CreateSessionRequestData;
import com.w3i.offerwall.business.EndSessionRequestData;
import com.w3i.offerwall.business.GetCTAOffersRequestData;
import com.w3i.offerwall.business.GetDeviceBalanceRequestData;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferRequestData;
import com.w3i.offerwall.business.GetHistoryRequestData;
import com.w3i.offerwall.business.GetQualifiedOffersRequestData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.RedeemDeviceBalanceRequestData;
import com.w3i.offerwall.business.SaveOfferClickRequestData;
import com.w3i.offerwall.business.Session;
import com.w3i.offerwall.enums.SortOrder;

import java.util.Date;

/**
 * Generates the JSON requests used by the Publisher SDK.
 */
public class PublisherJsonRequestManager extends JsonRequestManager {

  /**
   * The device comes from PublisherSharedDataManager's context. That context must be available
   * before this manager is constructed.
   */
  public PublisherJsonRequestManager() {
    //Publisher always uses the default device instance.
    super(DeviceManager.getDeviceInstance(PublisherSharedDataManager.getContext()));
  }

  /**
   * Creates an end session JSON body for the default session.
   * If the session does not exist, null will be returned.
   *
   * @return JSON body for end session request.
   */
  public String getEndSessionRequest() {
    // The session id is read at call time. With no open session, the overload below returns null.
    return getEndSessionRequest(SessionManager.getSessionId());
  }

  /**
   * Creates an end session JSON body for the session's id.
   * If the session does not exist, null will be returned.
   *
   * @param sessionId Session Id Number.
   * @return JSON body for end session request.
   */
  public String getEndSessionRequest(long sessionId) {
    String endSession = null;

    // The guard below checks that any default session exists, not that it matches sessionId. An
    // explicit id is serialized only while some session is open, and null is returned when none
    // is.
    try {
      //Double check that the session exists.
      if (SessionManager.hasSession()) {
        //Generate data objects
        EndSessionRequestData endSessionData = new EndSessionRequestData();

        //Set object properties
        endSessionData.setSessionID(sessionId);

        //Convert data object to JSON.
        Gson gson = new Gson();
        endSession = gson.toJson(endSessionData);
      }
    } catch (Exception e) {
      // Every builder here follows this pattern: any exception is logged and swallowed, so callers
      // get null instead of a thrown error and must check for it.
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getEndSessionRequest()");
      e.printStackTrace();
    }

    return endSession;
  }

  /**
   * Creates a session JSON body using the application ID and Publisher User Id.
   *
   * @return A create session JSON request.
   */
  public String getCreateSessionRequest() {
    return getCreateSessionRequest(PublisherSharedDataManager.getAppId(), PublisherSharedDataManager.getPublisherUserId());
  }

  /**
   * Creates a session JSON body.
   *
   * @param appId The connection to the W3i app.
   * @param publisherUserId The name of the app user.
   *
   * @return A create session JSON request.
   */
  public String getCreateSessionRequest(long appId, String publisherUserId) {
    String createSession = null;

    try {

      // All these defaults are overwritten below before use. If any lookup throws, the whole body
      // is dropped and null is returned, never a partial one.
      com.w3i.common.UDIDs udids = null;
      String model = null;
      String osVersion = null;
      boolean hackedOrJailbroken = false;
      boolean usingSDK = false;
      boolean usingCellNetwork = false;
      String sdkVersion = null;

      //Managers to retrieve information for request.
      SharedPreferenceManager sharedPreferencesManager = new SharedPreferenceManager();
      // Cellular state is read while the request is being built, so it reflects the connection at
      // that moment rather than at send time.
      NetworkConnectionManager networkManager = NetworkConnectionManager.getInstance(PublisherSharedDataManager.getContext());

      //Get Device Information
      Device device = getDevice();

      //Gather device information for the request.
      udids = generateUdidJsonCollection();
      model = device.getDeviceName();
      osVersion = device.getOsVersion();
      hackedOrJailbroken = device.isHacked();
      usingSDK = device.isUsingSdk();
      sdkVersion = Version.getSdkVersion();
      usingCellNetwork = networkManager.isOnCellular();

      //Create an object that represents the JSON request body.
      CreateSessionRequestData createSessionData = new CreateSessionRequestData();

      //Add device information.
      createSessionData.setUdids(udids);
      createSessionData.setDeviceGenerationInfo(model);
      createSessionData.setOsVersion(osVersion);
      createSessionData.setOnCellular(usingCellNetwork);
      createSessionData.setHacked(hackedOrJailbroken);
      createSessionData.setUsingSDK(usingSDK);
      createSessionData.setPublisherSDKVersion(sdkVersion);

      //Add provided info.
      createSessionData.setAppId(appId);
      // publisherUserId is passed through unchanged, even when null.
      createSessionData.setPublisherUserId(publisherUserId);

      //Add previous session information if it exists.
      if (SessionManager.hasPreviousSessionId()) {
        createSessionData.setPreviousSessionId(SessionManager.getPreviousSessionId());
      }

      if (sharedPreferencesManager.hasPreviousSessionEndTime()) {
        createSessionData.setPreviousSessionEndTime(sharedPreferencesManager.getPreviousSessionEndTime());
      }

      //Convert data object to JSON.
      Gson gson = new Gson();
      createSession = gson.toJson(createSessionData);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCreateSessionRequest()");
      e.printStackTrace();
    }

    return createSession;
  }

  /**
   * Creates a get device balance JSON request based upon the default session.
   *
   * @return Get device balance JSON body.
   */
  public static String getAvailableDeviceBalanceRequest() {
    // This is static, so it needs no device instance. The default session id is read when the
    // method is called.
    return getAvailableDeviceBalanceRequest(SessionManager.getSessionId());
  }

  /**
   * Creates a get device balance JSON request based upon a provided session Id.
   *
   * @param sessionId Session id number.
   * @return Get Device Balance JSON Request.
   */
  public static String getAvailableDeviceBalanceRequest(long sessionId) {
    String getDeviceBalance = null;

    try {
      //Currency redemption manager to help build request.
      CurrencyRedemptionManager currencyRedemptionManager = new CurrencyRedemptionManager();
      // This is read before the request object is built. An exception here means null is returned.
      String balanceDateTime = currencyRedemptionManager.getBalanceDateTime();

      //Build get Device Balance object.
      GetDeviceBalanceRequestData deviceBalanceRequest = new GetDeviceBalanceRequestData();
      deviceBalanceRequest.setSession(getSession(sessionId));
      // The current time uses Date.toString(), which gives the "EEE MMM dd HH:mm:ss zzz yyyy"
      // layout in the device's default time zone and locale. The previous value on the next line
      // comes from stored state instead.
      deviceBalanceRequest.setBalanceDateTime(new Date().toString());
      deviceBalanceRequest.setPreviousBalanceDateTime(balanceDateTime);

      //Convert data object to JSON.
      Gson gson = new Gson();
      getDeviceBalance = gson.toJson(deviceBalanceRequest);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getAvailableDeviceBalanceRequest()");
      e.printStackTrace();
    }

    return getDeviceBalance;
  }

  /**
   * Builds a session instance for use as part of the request body for other request methods.
   *
   * @param sessionId Session id number.
   * @return A session object.
   */
  private static Session getSession(long sessionId) {
    // Only the id is wrapped, without validation. Zero or negative ids are serialized as given by
    // every caller except the save offer click builder.
    Session session = new Session();
    session.setSessionId(sessionId);
    return session;
  }

  /**
   * Builds a redeem device balance request using the default session.
   *
   * @return Redeem device balance JSON request.
   */
  public String getRedeemCurrencyRequest() {
    // The default session id is resolved now, and null device balance data is passed down through
    // the single-id overload.
    return getRedeemCurrencyRequest(SessionManager.getSessionId());
  }

  /**
   * Builds a redeem device balance request using the provided session id.
   *
   * @param sessionId Session id number.
   * @return Redeem device balance JSON request.
   */
  public String getRedeemCurrencyRequest(long sessionId) {
    // Passing null means the redemption manager's existing balance decides the date time.
    return getRedeemCurrencyRequest(null, sessionId);
  }

  /**
   * Builds a redeem device balance request using the default session id and optional
   * device balance information.
   *
   * @param deviceBalance Information about a redemption.
   * @return Redeem device balance JSON request.
   */
  public String getRedeemCurrencyRequest(GetDeviceBalanceResponseData deviceBalance) {
    // The default session id is resolved at call time, even if deviceBalance is null.
    return getRedeemCurrencyRequest(deviceBalance, SessionManager.getSessionId());
  }

  /**
   * Builds a redeem device balance request using the provided session id and optional
   * device balance information.
   *
   * @param deviceBalance Information about a redemption.
   * @param sessionId Session id number.
   * @return Redeem device balance JSON request.
   */
  public String getRedeemCurrencyRequest(GetDeviceBalanceResponseData deviceBalance,
      long sessionId) {
    String redeemBody = null;

    try {
      //Currency redemption manager to help build request.
      CurrencyRedemptionManager currencyRedemptionManager = new CurrencyRedemptionManager();

      // A null deviceBalance leaves the manager's own stored balance in place. The set comes
      // before getBalanceDateTime() is read, so the supplied balance can influence that value.
      if (deviceBalance != null) {
        currencyRedemptionManager.setDeviceBalance(deviceBalance);
      }

      String balanceDateTime = currencyRedemptionManager.getBalanceDateTime();

      //Build redeem Device Balance object.
      RedeemDeviceBalanceRequestData redeemDeviceBalanceRequest =
          new RedeemDeviceBalanceRequestData();
      redeemDeviceBalanceRequest.setSession(getSession(sessionId));
      // Unlike the balance request, redemption sends only the stored balance date time and never
      // the current time.
      redeemDeviceBalanceRequest.setBalanceDateTime(balanceDateTime);

      //Convert data object to JSON.
      Gson gson = new Gson();
      redeemBody = gson.toJson(redeemDeviceBalanceRequest);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getRedeemCurrencyRequest()");
      e.printStackTrace();
    }

    return redeemBody;
  }

  /**
   * Builds a qualified offer list request using the default session id and the provided
   * downloaded parameters.
   *
   * @param settings Offer download settings.
   * @return Qualified offer JSON request.
   */
  public static String getQualifiedOffersRequest(OfferDownloadParams settings) {
    // A null settings throws NullPointerException to the caller instead of returning null, because
    // the two-argument overload reads it before any try block.
    return getQualifiedOffersRequest(settings, SessionManager.getSessionId());
  }

  /**
   * Builds a qualified offer list request using the provided session and download parameters.
   *
   * @param settings Offer download parameters.
   * @param sessionId Session id number.
   * @return Qualified offer JSON request.
   */
  public static String getQualifiedOffersRequest(OfferDownloadParams settings, long sessionId) {
    //Extract download params
    return getQualifiedOffersRequest(settings.getStart(), settings.getStop(),
      settings.getSortDirection(), sessionId);
  }

  /**
   * Builds a qualified offer list request using the provided session and download parameters.
   *
   * @param offerHistoryStart  The starting index of the list.
   * @param offerHistoryEnd  The ending index of the list.
   * @param sortDirection The direction of the list.
   * @param sessionId Session id number.
   * @return Qualified offer JSON request.
   */
  public static String getQualifiedOffersRequest(int offerHistoryStart, int offerHistoryEnd,
      SortOrder sortDirection, long sessionId) {
    String qualifiedOfferRequest = null;

    try {
      GetQualifiedOffersRequestData qualifiedOffersRequest = new GetQualifiedOffersRequestData();
      qualifiedOffersRequest.setSession(getSession(sessionId));
      // A null sortDirection throws inside the try, so the method returns null. The trailing 0 is
      // always sent as the fourth input.
      qualifiedOffersRequest.setGetQualifiedOffersInputs(offerHistoryStart, offerHistoryEnd,
          sortDirection.getSortOrderValue(), 0);

      //Convert data object to JSON.
      Gson gson = new Gson();
      qualifiedOfferRequest = gson.toJson(qualifiedOffersRequest);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getQualifiedOffersRequest()");
      e.printStackTrace();
    }
    return qualifiedOfferRequest;
  }

  /**
   * Builds a featured offer request using the default session.
   *
   * @return Featured offer JSON request.
   */
  public static String getFeaturedOfferRequest() {
    // No session check is made here, so whatever SessionManager.getSessionId() returns is sent.
    return getFeaturedOfferRequest(SessionManager.getSessionId());
  }

  /**
   * Builds a featured offer request using the provided session.
   *
   * @param sessionId Session id number.
   * @return Featured offer JSON request.
   */
  public static String getFeaturedOfferRequest(long sessionId) {
    String featuredOfferRequest = null;

    try {
      GetFeaturedOfferRequestData featuredOffersRequest = new GetFeaturedOfferRequestData();
      featuredOffersRequest.setSession(getSession(sessionId));

      //Convert data object to JSON.
      Gson gson = new Gson();
      featuredOfferRequest = gson.toJson(featuredOffersRequest);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getFeaturedOfferRequest()");
      e.printStackTrace();
    }
    return featuredOfferRequest;
  }

  /**
   * Builds a save offer click request using the default session id.
   *
   * @param offer BasicOffer
   * @return A JSON request containing the basic offer.
   */
  public static String getSaveOfferClickRequest(OfferBasic offer) {
    // The default id still has to pass the positive-id check in the overload.
    return getSaveOfferClickRequest(offer, SessionManager.getSessionId());
  }

  /**
   * Builds a save offer click request using the provided session id.
   * This method fails, null, if the offer or its selected currency is missing or the
   * session id is not positive.
   *
   * @param offer BasicOffer
   * @param sessionId Session id number.
   * @return A JSON request containing the basic offer.
   */
  public static String getSaveOfferClickRequest(OfferBasic offer, long sessionId) {
    String clickRequest = null;

    try {
      // This is the only builder that checks its inputs. A null offer, a null selected currency,
      // or a sessionId of zero or less yields null with no log entry.
      if (offer != null && sessionId > 0 && offer.getSelectedCurrency() != null) {
        long offerId = offer.getId();
        String publisherCurrencyId = offer.getSelectedCurrency().getId();
        SaveOfferClickRequestData clickOfferRequest = new SaveOfferClickRequestData();
        clickOfferRequest.setSession(getSession(sessionId));
        clickOfferRequest.setPublisherCurrencyId(publisherCurrencyId);
        clickOfferRequest.setOfferId(offerId);

        //Convert data object to JSON.
        Gson gson = new Gson();
        clickRequest = gson.toJson(clickOfferRequest);
      }
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getSaveOfferClickRequest()");
      e.printStackTrace();
    }
    return clickRequest;
  }

  /**
   * Generates a JSON body using the default session that will be used to request history details
   * from the w3iAPI.
   *
   * @return History JSON body.
   */
  public static String getHistoryBody(HistoryDownloadParams params) {
    // No session check is made, so the default id is sent as returned.
    return getHistoryBody(params, SessionManager.getSessionId());
  }

  /**
   * Generates a JSON body using a provided session that will be used to request
   * history details from the w3iAPI.
   *
   * @param sessionId Session Id Number
   * @return History JSON body.
   */
  public static String getHistoryBody(HistoryDownloadParams params, long sessionId) {
    String historyListRequest = null;

    try {
      //Generate data objects
      GetHistoryRequestData historyRequest = new GetHistoryRequestData();

      //Set object properties
      historyRequest.setSession(getSession(sessionId));
      // A null params throws inside the try and makes this method return null.
      historyRequest.setOfferIndexStart(params.getStart());
      historyRequest.setOfferIndexStop(params.getStop());
      historyRequest.setSortColumn(params.getSortColumn());
      historyRequest.setSortDirection(params.getSortOrder());

      //Convert data object to JSON.
      Gson gson = new Gson();
      historyListRequest = gson.toJson(historyRequest);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getHistoryBody()");
      e.printStackTrace();
    }

    return historyListRequest;
  }

  /**
   * Generates the request JSON used in the get CTAOffers list call.
   *
   * @param sessionId The current session id.
   * @param offerId The ID for the current(parent) offer.
   * @return The JSON formatted request containing the inputs for retrieving the CTAOffer data.
   */
  public static String getCTAOffersBody(long sessionId, long offerId) {
    String jsonGetCTAOffersRequest = null;

    try {
      //Generate data objects
      GetCTAOffersRequestData getCTAOffersRequestData = new GetCTAOffersRequestData();

      //Set object properties
      getCTAOffersRequestData.setOfferId(offerId);
      // This overload never checks SessionManager.hasSession(), so it builds a body for any id,
      // including one with no open session.
      getCTAOffersRequestData.setSession(getSession(sessionId));

      //Convert data object to JSON.
      Gson gson = new Gson();
      jsonGetCTAOffersRequest = gson.toJson(getCTAOffersRequestData);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOffersBody(long, long).");
      e.printStackTrace();
    }

    return jsonGetCTAOffersRequest;
  }

  /**
   * Generates the request JSON used in the get CTAOffers list call.
   *
   * @param offerId The current offer ID.
   * @return The JSON formatted request containing the inputs for retrieving the CTAOffer data.
   */
  public static String getCTAOffersBody(long offerId) {
    String jsonGetCTAOffersRequest = null;

    try {
      // Without an open session, null is returned and no request body is built.
      if (SessionManager.hasSession()) {
        jsonGetCTAOffersRequest = getCTAOffersBody(SessionManager.getSessionId(), offerId);
      }
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOffersBody(long).");
      e.printStackTrace();
    }

    return jsonGetCTAOffersRequest;
  }

  /**
   * Generates the request JSON body used when the user clicks on a CTAOffer.
   *
   * @param ctaOffer The CTA Offer that the user has clicked.
   * @return The JSON formatted request containing the inputs for clicking on the CTAOffer.
   */
  public static String getCTAOfferClickBody(CTAOffer ctaOffer) {
    String jsonCtaClickRequest = null;

    try {
      // Without an open session, null is returned before ctaOffer is touched.
      if (SessionManager.hasSession()) {
        jsonCtaClickRequest = getCTAOfferClickBody(SessionManager.getSessionId(), ctaOffer);
      }
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOfferClickBody (CTAOffer).");
      e.printStackTrace();
    }

    return jsonCtaClickRequest;
  }

  /**
   * Generates the request JSON body used when the user clicks on a CTAOffer.
   *
   * @param sessionId The current session id.
   * @param ctaOffer The CTA Offer that the user has clicked.
   * @return The JSON formatted request containing the inputs for clicking on the CTAOffer.
   */
  public static String getCTAOfferClickBody(long sessionId, CTAOffer ctaOffer) {
    String jsonCtaClickRequest = null;

    // A null ctaOffer throws when its offer id is read, which ends in a logged exception and a
    // null return.
    try {
      //Generate data objects
      CTAOfferClickRequestData ctaClickRequestData = new CTAOfferClickRequestData();

      //Set object properties
      ctaClickRequestData.setOfferId(ctaOffer.getOfferId());
      ctaClickRequestData.setParentOfferId(ctaOffer.getParentOfferId());
      ctaClickRequestData.setSession(getSession(sessionId));

      //Convert data object to JSON.
      Gson gson = new Gson();
      jsonCtaClickRequest = gson.toJson(ctaClickRequestData);
    } catch (Exception e) {
      Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOfferClickBody (long, CTAOffer).");
      e.printStackTrace();
    }

    return jsonCtaClickRequest;
  }
}
