/*
 * Runs a points shop screen with gift card, prize and my-gift tabs, each filled from an XML
 * endpoint under AppConfig.strSitePrefix that is posted the user id. onCreate starts a points
 * fetch, binds the views and calls loadPages, which, when a connection is available, hands the
 * ProgressHolder for mCurrentPage to a new ThreadPreLoader. Each holder's getMessagelist fetches
 * and parses into shared activity fields, and its updateContent posts a Runnable to mHandler that
 * binds those fields to the gallery, seek bar or list. The gift card and prize tabs share
 * mGiftCards and one gallery adapter. Choosing a denomination or a my-gift row opens
 * MerchantActivity.
 */
package com.pridetro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peldaro.android.ui.common.ImageDownloader;
import com.peldaro.android.ui.common.WebImageView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PrizeShopActivity extends BaseActivity {
	
    private static final String TAG = "PRIZESHOP: ";
    /**
     * Number of leading cards whose logos the gift card fetch pre-downloads; with 5, cards at
     * indices 0 to 4 are requested as the list is built.
     */
    private static final int CACHE_MAXIMUM_SIZE = 5;

    /**
     * Pixel size of a gift card image, read from dimension resources in onCreate and passed to
     * each logo pre-download.
     */
    private int GIFT_CARD_WIDTH;
    private int GIFT_CARD_HEIGHT;
    
    /**
     * Loader for the latest fetch; onCreate and connection replace it with a new one wrapping the
     * holder to run.
     */
    private ThreadPreLoader mTask;
    /**
     * Handler on the main looper; each list holder's updateContent posts its view changes through
     * it.
     */
    private Handler mHandler;
    
    //Layout views
    ImageButton mBtnPrizes, mBtnGiftCards, mBtnMyGifts;
    LinearLayout lv_notification_point;
    TextView tv_points_notification;
    RelativeLayout Rl_Galleryview,Rl_Seekbarview;
    ScrollView mSvGitftImages;
    ListView mLvGiftCardDenominations;
    ViewFlipper vf;
    
    GiftDenoAdapter adpGift;
    MyGiftDenoAdapter adpMyGift;
    
    enum PageIndex {
        prizePage,
        giftCardsPage,
        myGiftPage
    };
    
    
    /**
     * Selected tab. It starts on gift cards, so the first loadPages in onCreate fetches cards; the
     * tab listeners and each holder's updateContent branch on it.
     */
    PageIndex mCurrentPage = PageIndex.giftCardsPage;
    /**
     * Items behind the gallery. Both the gift card and the prize fetch clear and refill this one
     * list, so whichever ran last decides what the gallery shows.
     */
    private ArrayList<CardPrize> mGiftCards = new ArrayList<CardPrize>();
    private ArrayList<CardPrize> myGiftCards = new ArrayList<CardPrize>();
        
    private Gallery mGvGiftCards;
    
    /**
     * Id of the card whose denominations are listed, set by setBottomListView and sent as card_id
     * or prize_id by the detail fetches and in the MerchantActivity extras.
     */
    private int mSelectedGiftCardId;
    private SeekBar mSbImageSelector;
    
   
    private String responseText;	
    private int mAppliedPoints;
    
    String mResponseText;
    int mnPoints;
    /**
     * Text of the first points element in the card or prize response.
     */
    String mStrPoints;
    
    /**
     * One gallery adapter serves both the prize and gift card tabs; it reads mGiftCards directly,
     * so changing that list changes what it reports.
     */
    private ImageAdapter mGiftCardsAdapater = new ImageAdapter(this);
    /**
     * Gallery item views keyed by position; ImageAdapter returns a cached view when one exists.
     * The gift card fetch clears it and stores the view for position 0.
     */
    private HashMap<Integer, View> mCardsView = new HashMap<Integer, View>();
    
    //My gifts data
    ArrayList<Integer> mygifts_id = new ArrayList<Integer>();
    /**
     * This and the neighbouring mygift lists are parallel: entry i of each describes the same
     * gift, so they are cleared together and appended in one parse pass.
     */
    ArrayList<Integer> mygifts_chk = new ArrayList<Integer>();
    ArrayList<Integer> mygift_applied_points = new ArrayList<Integer>();
    ArrayList<String> mygifts_name = new ArrayList<String>();
    ArrayList<Integer> mygift_required_points = new ArrayList<Integer>();
    ArrayList<String> mygifts_approved = new ArrayList<String>();
    ArrayList<Integer> mygifts_completed= new ArrayList<Integer>();
    /**
     * Static, so shared by every instance of the activity; each list parse reassigns it.
     */
    private static NodeList nodeList;
    private static NodeList pointList;
    
    /**
     * Raw body of the last card or prize detail request, parsed later by parseShowGiftDetail.
     */
    String detailResponseText;
    
    private ThreadPreLoader detailTask;
     
    private Handler detailHandler;
	private HttpResponse response;
	private HttpEntity entity;
	
    /**
     * Tab listeners act only when a different tab is tapped, so tapping the active tab starts no
     * new fetch.
     */
    private View.OnClickListener mPrizesClickedListener = new View.OnClickListener() {
		
    	@Override
    	public void onClick(View v) {
    	if (mCurrentPage != PageIndex.prizePage)
    	{
    	mCurrentPage = PageIndex.prizePage;
    	// Button images change before the fetch starts, so the tab state shows whatever the
    	// request then does.
    	setTopBarMenuState();
	    loadPages();
    	}
    	}
    	};
    	
    /**
     * Same pattern for the gift card tab: update the button images, then refetch.
     */
    private View.OnClickListener mGiftCardsClickedListener = new View.OnClickListener() {
		
    	@Override
    	public void onClick(View v) {
    	if (mCurrentPage != PageIndex.giftCardsPage)
    	{
    	mCurrentPage = PageIndex.giftCardsPage;
    	setTopBarMenuState();
	    loadPages();
    	}
    	}
    	};
    	
    /**
     * Same pattern for the my-gift tab.
     */
    private View.OnClickListener mMyGiftCardsClickedListener = new View.OnClickListener() {
    			
    	@Override
    	public void onClick(View v) {
    	if (mCurrentPage != PageIndex.myGiftPage)
    	{
    	mCurrentPage = PageIndex.myGiftPage;
    	setTopBarMenuState();
	   	loadPages();
    	}
    	}
    	};
	    
    /**
     * The points request is started before any view lookup; its updateContent later writes into
     * mTvPoints, tv_points_notification and the ViewFlipper. Each ProgressHolder then gets its
     * loading text, the buttons, gallery and seek bar are wired, and the first tab load runs for
     * mCurrentPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    mPointNotificationProgressHolder.initHolder(this, "Loading....");
        mTask = new ThreadPreLoader(mPointNotificationProgressHolder);
	    mHandler = new Handler(Looper.getMainLooper());
        mTask.execute();
	    
    	GIFT_CARD_WIDTH = getResources().getDimensionPixelSize(R.dimen.gift_card_width);
    	GIFT_CARD_HEIGHT = getResources().getDimensionPixelSize(R.dimen.gift_card_height);
    	
	    lv_notification_point = (LinearLayout)findViewById(R.id.header_barpart2);
	    tv_points_notification = (TextView)findViewById(R.id.tv_notification_of_points);
	    mGetGiftCardListProgressHolder.initHolder(this, "Loading Gift Cards...");
	    mGetGiftDetailHolder.initHolder(this, "Loading Gift Details...");
	    mGetPrizeListProgressHolder.initHolder(this, "Loading Prize List...");
	    mGetMyGiftListProgressHolder.initHolder(this, "Loading My Gift List...");
	    
	    
	    mBtnGiftCards = (ImageButton) findViewById(R.id.btnGiftCards);
	    mBtnGiftCards.setOnClickListener(mGiftCardsClickedListener);
	    mBtnMyGifts = (ImageButton) findViewById(R.id.btnMyGifts);
	    mBtnMyGifts.setOnClickListener(mMyGiftCardsClickedListener);
	    mGvGiftCards = (Gallery)findViewById(R.id.gvCardImages);

	    // The gallery reports a selection only once a fling settles, so the denomination list is
	    // not rebuilt for every card passed over.
	    mGvGiftCards.setCallbackDuringFling(false);
	    mGvGiftCards.setOnItemSelectedListener(mGVGiftCardsSelectedListener);
	    
	    mSbImageSelector = (SeekBar)findViewById(R.id.sbImageSelector);
	    mSbImageSelector.setOnSeekBarChangeListener(mGiftCardSeekbarChangeListener);

	    Rl_Galleryview = (RelativeLayout)findViewById(R.id.rl_galleryview);
	    Rl_Seekbarview = (RelativeLayout)findViewById(R.id.rl_seekbarview);
	    
	    mLvGiftCardDenominations = (ListView)findViewById(R.id.lvGiftCardDeno);
	    // Button state first, then the first fetch, which is the gift card list since mCurrentPage
	    // starts there.
	    setTopBarMenuState();
	    loadPages();
    }
    
    /**
     * Layout resource for this screen; the ids looked up in onCreate come from it.
     */
    @Override
	public int getLayoutXML() {
		return R.layout.prize_list;
	}

    /**
     * Does nothing when checkConnection reports no connection, so the tab buttons change but the
     * content shown stays as it was.
     */
    private void loadPages() { 
    	if(checkConnection()==true){
    	connection(); 
    	}
    }
        
    /**
     * Starts loading the list of the current page.
     */
    public void connection()
    {
    	
    	// Picks the holder matching the selected tab; every PageIndex value has a case, so mTask
    	// is always replaced before execute.
    	switch (mCurrentPage) {
	    case prizePage:
	    	mTask = new ThreadPreLoader(mGetPrizeListProgressHolder);
	    	break;
	    case giftCardsPage:
	    	mTask = new ThreadPreLoader(mGetGiftCardListProgressHolder);
	    	break;
	    case myGiftPage:
	        mTask = new ThreadPreLoader(mGetMyGiftListProgressHolder);
	        break;
	    }
    	mTask.execute();
	    mHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Fetches the gift card list: posts user_id to get_cards.php, parses each card element into a
     * CardPrize with its denominations, and records the points total. Any exception, including a
     * missing child element, returns false with mStrErrorMsg set, and mGiftCards then holds only
     * the cards read before the failure.
     */
    private ProgressHolder mGetGiftCardListProgressHolder = new ProgressHolder()
	{
		
		@Override
		public boolean getMessagelist( )
		{
			assert(mCurrentPage==PageIndex.giftCardsPage);// make sure the current page is the gift cards page.
			// Only the giftCardsPage case does work; on any other tab nothing is fetched and true
			// is returned.
			switch (mCurrentPage) {
		    case prizePage:
		    	break;
		    case giftCardsPage:
		    	try {
		            HttpClient httpclient = new DefaultHttpClient();
					String url_src = AppConfig.strSitePrefix + "mobile/API/get_cards.php";
					HttpPost httpPost = new HttpPost(url_src);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("user_id", ""+loginAccess ));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPost);
					 HttpEntity entity = response.getEntity();
					 mResponseText  = EntityUtils.toString(entity);
					 
		    	 	//Parse the response text as XML
	              DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
				    DocumentBuilder db = dbf.newDocumentBuilder();
				    Document doc = db.parse(new InputSource(new StringReader(mResponseText)));
				    
				    doc.getDocumentElement().normalize();
				    nodeList = doc.getElementsByTagName("card");

				    // Both collections are emptied before the parse, so a repeat fetch replaces
				    // rather than appends.
				    mGiftCards.clear();
				    mCardsView.clear();
					    for (int i = 0; i < nodeList.getLength(); i++) {

						    Node node = nodeList.item(i);
						    Element fstElement = (Element)node;

					        // item(0) is null when a card has no id child, which throws and ends
					        // the fetch with false; an empty id element gives "" instead. The same
					        // holds for brand, logo and description.
					        NodeList nodelist = fstElement.getElementsByTagName("id").item(0).getChildNodes();
							String strId;
							if(nodelist.getLength()>0)
							{
								strId = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strId = "";
							}

							nodelist = fstElement.getElementsByTagName("brand").item(0).getChildNodes();
							String strBrand;
							if(nodelist.getLength()>0)
							{
								strBrand = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strBrand = "";
							}

							nodelist = fstElement.getElementsByTagName("logo").item(0).getChildNodes();
							String strLogo;
							if(nodelist.getLength()>0)
							{
								strLogo = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strLogo = "";
							}

							nodelist = fstElement.getElementsByTagName("description").item(0).getChildNodes();
							String strDescription;
							if(nodelist.getLength()>0)
							{
								strDescription = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strDescription = "";
							}

							// Cards without any deno_value element keep this empty array, so their
							// denomination list shows no rows.
							GiftDenomination giftDenos[] = new GiftDenomination[0];
							
							// Denominations come as parallel deno_value and deno_points lists:
							// index v of one pairs with index v of the other, so a card with fewer
							// deno_points than deno_value elements gets a null item and the parse
							// throws.
							NodeList denoList = fstElement.getElementsByTagName("deno_value");
							if(denoList.getLength()>0)
							{
								int nDenoCount = denoList.getLength();
								int denoCount = 0;
								ArrayList<GiftDenomination> denoArray = new ArrayList<GiftDenomination>(); 
								for(int v=0;v<nDenoCount;v++)
								{
								    NodeList denolist = fstElement.getElementsByTagName("deno_value");
								    Element denolistElement = (Element)denolist.item(v);
									denolist = denolistElement.getChildNodes();
									int denoValue;
									if(denolist.getLength()>0)
									{
										denoValue = Integer.parseInt(denolist.item(0).getNodeValue()); 
									}
									else
									{
										denoValue = 0;
									}

								    NodeList denoPointlist = fstElement.getElementsByTagName("deno_points");
								    Element denoPointElement = (Element)denoPointlist.item(v);
									denoPointlist = denoPointElement.getChildNodes();
									int denoPoints;
									if(denoPointlist.getLength()>0)
									{
										denoPoints = Integer.parseInt(denoPointlist.item(0).getNodeValue()); 
									}
									else
									{
										denoPoints = 0;
									}

									// Only pairs whose deno_value is 1 are kept, numbered from 0
									// without gaps. The dollar value is deno_points divided by 100
									// with integer division: 2500 points gives a $25 card, 2550
									// also gives 25, and 99 gives 0.
									if(denoValue==1)
									{
										denoArray.add(new GiftDenomination(denoCount++, denoPoints / 100, denoPoints));
									}
								}

								// Convert to array
								giftDenos = denoArray.toArray(giftDenos);
							}

							CardPrize card = new CardPrize(strId, strBrand, strLogo, strDescription);
							card.setDenomincations(giftDenos);
							
							mGiftCards.add(card);
							
							// Each pass asks the adapter for position 0 and caches the result
							// under 0; the first pass inflates it for the first card, and later
							// passes find it in mCardsView and only reset its image path to the
							// first card's logo.
							View cacheView = mGiftCardsAdapater.getView(0, null, null);
							mCardsView.put(new Integer(0), cacheView);

							// Pre-download the first gift card logos
							if(i<CACHE_MAXIMUM_SIZE)
							{
								// Only the first CACHE_MAXIMUM_SIZE cards have their logos
								// requested here, at gift card size.
								ImageDownloader.getInstance(PrizeShopActivity.this).download(card.getLogoImgPath(), null, GIFT_CARD_WIDTH, GIFT_CARD_HEIGHT);
							}
					    }

					    // Points come from the first points element anywhere in the document; one
					    // with no text child throws and the fetch returns false. With no points
					    // element, mStrPoints keeps its previous value.
					    pointList = doc.getElementsByTagName("points");
					    if(pointList.getLength()>0)
					    {
						    Node node = pointList.item(0);
						    Element fstElement = (Element)node;
	                	
		                	mStrPoints = fstElement.getChildNodes().item(0).getNodeValue();
					    }
					    
		          } catch (Exception e) { 
		              Log.d(TAG, e.getMessage(), e); 
		              mStrErrorMsg = e.getMessage();
		              return false;
		          }
		    	break;
		    }
			
			return true;
		}

		@Override
		public void updateContent()
		{
			// View changes are posted to mHandler so they run on the main looper. The seek bar
			// range is count minus one so its progress maps straight onto gallery positions: six
			// cards give a range of 0 to 5.
			mHandler.post( new Runnable() {
				public void run() {
				    assert(mCurrentPage==PageIndex.giftCardsPage);// make sure the current page is the gift cards page.
				    switch (mCurrentPage) {
				    case prizePage:
				    	break;
				    case giftCardsPage:
				    	Rl_Galleryview.setVisibility(View.VISIBLE);
				    	Rl_Seekbarview.setVisibility(View.VISIBLE);
				    	mSbImageSelector.setMax(mGiftCardsAdapater.getCount() - 1);
					    mGvGiftCards.setAdapter(mGiftCardsAdapater);
					    mGiftCardsAdapater.notifyDataSetChanged();
				    	break;
				    }
				}
			});
		}
		
	};
	
	
	
	/**
	 * Fetches the prize list like the gift card holder, but from get_prizes.php, reading prize
	 * elements with a name instead of a brand. It refills the same mGiftCards list, so the prize
	 * tab reuses the gallery and ImageAdapter; it caches no views and pre-downloads no logos.
	 */
	private ProgressHolder mGetPrizeListProgressHolder = new ProgressHolder()
	{
		
		@Override
		public boolean getMessagelist( )
		{
			assert(mCurrentPage==PageIndex.prizePage);// make sure the current page is the prize page.
			switch (mCurrentPage) {
		    case prizePage:
		    	try {
		            HttpClient httpclient = new DefaultHttpClient();
					String url_src = AppConfig.strSitePrefix + "mobile/API/get_prizes.php";
					HttpPost httpPost = new HttpPost(url_src);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("user_id", ""+loginAccess ));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPost);
					 HttpEntity entity = response.getEntity();
					 mResponseText  = EntityUtils.toString(entity);
		    	 	//Parse the response text as XML
	              DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
				    DocumentBuilder db = dbf.newDocumentBuilder();
				    Document doc = db.parse(new InputSource(new StringReader(mResponseText)));
				    
				    doc.getDocumentElement().normalize();
				    nodeList = doc.getElementsByTagName("prize");

				    // mCardsView is cleared too, so the gallery inflates fresh views instead of
				    // returning the cached gift card view at position 0.
				    mGiftCards.clear();
				    mCardsView.clear();
					    for (int i = 0; i < nodeList.getLength(); i++) {

						    Node node = nodeList.item(i);
						    Element fstElement = (Element)node;

					        NodeList nodelist = fstElement.getElementsByTagName("id").item(0).getChildNodes();
							String strId;
							if(nodelist.getLength()>0)
							{
								strId = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strId = "";
							}

							nodelist = fstElement.getElementsByTagName("name").item(0).getChildNodes();
							String strName;
							if(nodelist.getLength()>0)
							{
								strName = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strName = "";
							}

							nodelist = fstElement.getElementsByTagName("logo").item(0).getChildNodes();
							String strLogo;
							if(nodelist.getLength()>0)
							{
								strLogo = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strLogo = "";
							}

							nodelist = fstElement.getElementsByTagName("description").item(0).getChildNodes();
							String strDescription;
							if(nodelist.getLength()>0)
							{
								strDescription = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strDescription = "";
							}

							GiftDenomination giftDenos[] = new GiftDenomination[0]; 
							NodeList denoList = fstElement.getElementsByTagName("deno_value");
							if(denoList.getLength()>0)
							{
								int nDenoCount = denoList.getLength();
								int denoCount = 0;
								ArrayList<GiftDenomination> denoArray = new ArrayList<GiftDenomination>(); 
								for(int v=0;v<nDenoCount;v++)
								{
								    NodeList denolist = fstElement.getElementsByTagName("deno_value");
								    Element denolistElement = (Element)denolist.item(v);
									denolist = denolistElement.getChildNodes();
									int denoValue;
									if(denolist.getLength()>0)
									{
										denoValue = Integer.parseInt(denolist.item(0).getNodeValue()); 
									}
									else
									{
										denoValue = 0;
									}

								    NodeList denoPointlist = fstElement.getElementsByTagName("deno_points");
								    Element denoPointElement = (Element)denoPointlist.item(v);
									denoPointlist = denoPointElement.getChildNodes();
									int denoPoints;
									if(denoPointlist.getLength()>0)
									{
										denoPoints = Integer.parseInt(denoPointlist.item(0).getNodeValue()); 
									}
									else
									{
										denoPoints = 0;
									}

									// Same filter and scaling as the gift card parse: only
									// deno_value 1 entries, with the dollar value equal to points
									// divided by 100.
									if(denoValue==1)
									{
										denoArray.add(new GiftDenomination(denoCount++, denoPoints / 100, denoPoints));
									}
								}

								// Convert to array
								giftDenos = denoArray.toArray(giftDenos);
							}

							
							CardPrize card = new CardPrize(strId, strName, strLogo, strDescription);
							card.setDenomincations(giftDenos);
							
							mGiftCards.add(card);
					    }

					    pointList = doc.getElementsByTagName("points");
					    if(pointList.getLength()>0)
					    {
						    Node node = pointList.item(0);
						    Element fstElement = (Element)node;
	                	
		                	mStrPoints = fstElement.getChildNodes().item(0).getNodeValue();
					    }
					    
		          } catch (Exception e) { 
		              Log.d(TAG, e.getMessage(), e); 
		              mStrErrorMsg = e.getMessage();
		              return false;
		          }
		    	break;
		    }
			
			return true;
		}

		@Override
		public void updateContent()
		{
			mHandler.post( new Runnable() {
				public void run() {
					assert(mCurrentPage==PageIndex.prizePage);// make sure the current page is the prize page.
				    // Only prizePage binds the gallery; if the tab changed while the fetch ran,
				    // the fetched data is left unshown.
				    switch (mCurrentPage) {
				    case prizePage:
				    	Rl_Galleryview.setVisibility(View.VISIBLE);
				    	Rl_Seekbarview.setVisibility(View.VISIBLE);
				    	mSbImageSelector.setMax(mGiftCardsAdapater.getCount() - 1);
					    mGvGiftCards.setAdapter(mGiftCardsAdapater);
					    mGiftCardsAdapater.notifyDataSetChanged();
					    
				    	break;
				    case giftCardsPage:
				    	break;
				    }
				}
			});
		}
		
		
		
	};	
	
	
	/**
	 * Fetches the user's gifts from my_gifts.php and fills the seven mygift lists, one entry per
	 * gifts element, then shows them in the list view with the gallery hidden.
	 */
	private ProgressHolder mGetMyGiftListProgressHolder = new ProgressHolder()
	{
		
		ArrayList<String> mygifts = new ArrayList<String>();
		// This holder's own adapter field; updateContent assigns here, not to the activity field
		// of the same name.
		MyGiftDenoAdapter adpMyGift;
		@Override
		public boolean getMessagelist( )
		{
			assert(mCurrentPage==PageIndex.prizePage);
			// Only myGiftPage does work; on other tabs the method returns true without fetching.
			switch (mCurrentPage) {
		    case myGiftPage:
		    	try {
		            HttpClient httpclient = new DefaultHttpClient();
					String url_src = AppConfig.strSitePrefix + "mobile/API/my_gifts.php";
					HttpPost httpPost = new HttpPost(url_src);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("user_id", ""+loginAccess ));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPost);
					 HttpEntity entity = response.getEntity();
					 mResponseText  = EntityUtils.toString(entity);
		    	 	//Parse the response text as XML
					 
	              DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
				    DocumentBuilder db = dbf.newDocumentBuilder();
				    Document doc = db.parse(new InputSource(new StringReader(mResponseText)));
				    
				    doc.getDocumentElement().normalize();
				    nodeList = doc.getElementsByTagName("gifts");

				    // All seven lists are cleared together before the loop and appended together
				    // in it, so index i of each refers to the same gift.
				    mygifts_id.clear();
				    mygifts_name.clear();
				    mygifts_chk.clear();
				    mygift_applied_points.clear();
				    mygift_required_points.clear();
				    mygifts_approved.clear();
				    mygifts_completed.clear();
				    
				    for (int i = 0; i < nodeList.getLength(); i++) {

						    Node node = nodeList.item(i);
						    Element fstElement = (Element)node;

					        NodeList nodelist = fstElement.getElementsByTagName("id").item(0).getChildNodes();
							// Numeric fields default to "0" when empty so Integer.parseInt below
							// succeeds; name and approved default to "". A missing element or
							// non-numeric text still throws and the fetch returns false.
							String strId;
							if(nodelist.getLength()>0)
							{
								strId = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strId = "0";
							}

							nodelist = fstElement.getElementsByTagName("name").item(0).getChildNodes();
							String strName;
							if(nodelist.getLength()>0)
							{
								strName = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strName = "";
							}
							
							
							nodelist = fstElement.getElementsByTagName("Appliedpoint").item(0).getChildNodes();
							String strapppoint;
							if(nodelist.getLength()>0)
							{
								strapppoint = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strapppoint = "0";
							}
							
							nodelist = fstElement.getElementsByTagName("Requiredpoint").item(0).getChildNodes();
							String strreqpoint;
							if(nodelist.getLength()>0)
							{
								strreqpoint = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strreqpoint = "0";
							}
							
							nodelist = fstElement.getElementsByTagName("chk").item(0).getChildNodes();
							String strchk;
							if(nodelist.getLength()>0)
							{
								strchk = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strchk = "0";
							}
							
							nodelist = fstElement.getElementsByTagName("approved").item(0).getChildNodes();
							String strapproved;
							if(nodelist.getLength()>0)
							{
								strapproved = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strapproved = "";
							}
							
							nodelist = fstElement.getElementsByTagName("completed").item(0).getChildNodes();
							String strcompleted;
							if(nodelist.getLength()>0)
							{
								strcompleted = nodelist.item(0).getNodeValue(); 
							}
							else
							{
								strcompleted = "0";
							}
							
							// Fields are converted only after all seven are read; the first
							// non-numeric value throws and ends the fetch with false.
							mygifts_id.add(Integer.parseInt(strId));
							mygift_applied_points.add(Integer.parseInt(strapppoint));
							mygift_required_points.add(Integer.parseInt(strreqpoint));
							mygifts_chk.add(Integer.parseInt(strchk));
							mygifts_completed.add(Integer.parseInt(strcompleted));
							mygifts_name.add(strName);
							mygifts_approved.add(strapproved);
					    }
					    
		          } catch (Exception e) { 
		              Log.d(TAG, e.getMessage(), e); 
		              mStrErrorMsg = e.getMessage();
		              return false;
		          }
		    	break;
		    
		    }
			
			return true;
		}

		@Override
		public void updateContent()
		{
			mHandler.post( new Runnable() {
				public void run() {
				    assert(mCurrentPage==PageIndex.prizePage);
				    switch (mCurrentPage) {
				    // giftCardsPage shares this branch, so a result that arrives while the gift
				    // card tab is selected also hides the gallery and fills the list with gifts.
				    case giftCardsPage:
				    case myGiftPage:
				    	Rl_Galleryview.setVisibility(View.GONE);
				    	Rl_Seekbarview.setVisibility(View.GONE);
				    	
				    	// The adapter is given the activity's lists themselves, so it reads them
				    	// as they are when rows are drawn.
				    	adpMyGift = new MyGiftDenoAdapter(mygifts_name,mygifts_chk,mygifts_approved);
			            mLvGiftCardDenominations.setAdapter(adpMyGift);
			            
			            mLvGiftCardDenominations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// Approved gifts are not opened
								if(!mygifts_approved.get(position).equals("Y"))
								{
									// Every extra is read at the tapped position from the parallel
									// lists; the gift card denomination listener sends the same
									// keys with fixed values instead.
									Intent i=new Intent(PrizeShopActivity.this,MerchantActivity.class);
								    i.putExtra("card_id", mygifts_id.get(position));
								    i.putExtra("approved",mygifts_approved.get(position));
								    i.putExtra("value", mygifts_chk.get(position));
								    i.putExtra("needed_points", mygift_required_points.get(position));
								    i.putExtra("completed", mygifts_completed.get(position));
								    i.putExtra("applied_points", mygift_applied_points.get(position));
								    
								    PrizeShopActivity.this.startActivity(i);
								}
							}
						});
				    	break;
				    }
				}
			});
		}
	};        
	
	private View.OnClickListener myGiftDenoClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
		}
		
	};
	
	
	/**
	 * Fetches one card's details by posting mSelectedGiftCardId as card_id to get_card_details.php
	 * and keeps the raw body in detailResponseText. Parsing waits for updateContent, which posts
	 * parseShowGiftDetail to detailHandler only while the gift card tab is selected.
	 */
	private ProgressHolder mGetGiftDetailHolder = new ProgressHolder()
	{
		@Override
		public boolean getMessagelist( )
		{
			boolean success = true;
    		try {
	            
	            HttpClient httpclient = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix + "mobile/API/get_card_details.php";
				HttpPost httpPost = new HttpPost(url_src);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("card_id", ""+mSelectedGiftCardId));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httpPost);
				 HttpEntity entity = response.getEntity();
				 detailResponseText  = EntityUtils.toString(entity);
			
	          } catch (Exception e) { 
	              Log.d(TAG, e.getMessage(), e); 
	              mStrErrorMsg = e.getMessage();
	              success = false;
	          }
	    	
			return success;
		}
		
		@Override
		public void updateContent()
		{
			detailHandler.post(new Runnable() {
				  public void run() {
					  switch (mCurrentPage) {
				        case giftCardsPage:
				        {
				        	parseShowGiftDetail();
				        }break;
				        
						default:
							break;
				    }
				  }
				});
		}
	};
	
/**
 * Same as the gift detail holder but posts prize_id to get_prize_details.php; its updateContent
 * also parses only on the gift card tab.
 */
private ProgressHolder mGetPrizeDetailHolder = new ProgressHolder()
	{
		@Override
		public boolean getMessagelist( )
		{
			boolean success = true;
    		try {
	            
	            HttpClient httpclient = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix + "mobile/API/get_prize_details.php";
				HttpPost httpPost = new HttpPost(url_src);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("prize_id", ""+mSelectedGiftCardId));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httpPost);
				 HttpEntity entity = response.getEntity();
				 detailResponseText  = EntityUtils.toString(entity);
			
	          } catch (Exception e) { 
	              Log.d(TAG, e.getMessage(), e); 
	              mStrErrorMsg = e.getMessage();
	              success = false;
	          }
	    	
			return success;
		}
		
		@Override
		public void updateContent()
		{
			detailHandler.post(new Runnable() {
				  public void run() {
					  switch (mCurrentPage) {
				        case giftCardsPage:
				        {
				        	parseShowGiftDetail();
				        }break;
				        
						default:
							break;
				    }
				  }
				});
		}
	};
	
/**
 * Reads the GiftDenomination the adapter stored as the row's tag and opens MerchantActivity for
 * the selected card. approved is fixed to "N" and applied_points and completed to 0, unlike the
 * my-gift rows, which pass stored values.
 */
private View.OnClickListener mGiftDenoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GiftDenomination item = (GiftDenomination)v.getTag();
			Intent i=new Intent(PrizeShopActivity.this,MerchantActivity.class);
			 i.putExtra("card_id", mSelectedGiftCardId);
			    i.putExtra("value", item.value);
			    i.putExtra("approved", "N");
			    i.putExtra("needed_points", item.points);
			    i.putExtra("applied_points", 0);
			    i.putExtra("completed", 0);
			   
			    PrizeShopActivity.this.startActivity(i);
		}
	};

	/**
	 * Parses detailResponseText: for each card_detail element it applies the same deno_value and
	 * deno_points pairing, keeping only value 1 and dividing points by 100. Any parse or number
	 * error is logged and swallowed.
	 */
	private void parseShowGiftDetail()
	{
		try 
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
	    	DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(detailResponseText)));
			Log.println(0, "PRIZE", "The Response Text is : - "+detailResponseText);
    		doc.getDocumentElement().normalize();

    		NodeList nodelist = doc.getElementsByTagName("card_detail");
    		for(int i=0;i<nodelist.getLength();i++)
    		{

			    Node node = nodelist.item(i);
			    Element fstElement = (Element)node;

			    NodeList denoList = fstElement.getElementsByTagName("deno_value");
				if(denoList.getLength()>0)
				{
					int nDenoCount = denoList.getLength();
					int denoCount = 0;
					GiftDenomination giftDenos[] = new GiftDenomination[0];
					ArrayList<GiftDenomination> denoArray = new ArrayList<GiftDenomination>(); 
					for(int v=0;v<nDenoCount;v++)
					{
					    NodeList denolist = fstElement.getElementsByTagName("deno_value");
					    Element denolistElement = (Element)denolist.item(v);
						denolist = denolistElement.getChildNodes();
						int denoValue;
						if(denolist.getLength()>0)
						{
							denoValue = Integer.parseInt(denolist.item(0).getNodeValue()); 
						}
						else
						{
							denoValue = 0;
						}

					    NodeList denoPointlist = fstElement.getElementsByTagName("deno_points");
					    Element denoPointElement = (Element)denoPointlist.item(v);
						denoPointlist = denoPointElement.getChildNodes();
						int denoPoints;
						if(denoPointlist.getLength()>0)
						{
							denoPoints = Integer.parseInt(denoPointlist.item(0).getNodeValue()); 
						}
						else
						{
							denoPoints = 0;
						}

						if(denoValue==1)
						{
							denoArray.add(new GiftDenomination(denoCount++, denoPoints / 100, denoPoints));
						}
					}

					// Convert to array
					giftDenos = denoArray.toArray(giftDenos);
				}
    		}
	
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
			
	}

	/**
	 * Records the card's id for later detail and merchant requests, then replaces the list adapter
	 * with one over that card's denominations.
	 */
	private void setBottomListView(CardPrize card)
	{
		mSelectedGiftCardId = card.getId();
		
			adpGift = new GiftDenoAdapter(this, 0, 0, card.getDenomincations());
	        mLvGiftCardDenominations.setAdapter(adpGift);
	}
	
	/**
	 * Lists one row per denomination of the selected card; each row's clickable area carries its
	 * GiftDenomination as a tag for mGiftDenoClickListener.
	 */
	class GiftDenoAdapter extends ArrayAdapter<GiftDenomination>
	{
		public GiftDenoAdapter(Context context, int resource, int textViewResourceId, GiftDenomination[] objects)
		{
			// Resource ids of 0 are passed because getView inflates prizeshop_list_item itself and
			// does not call the ArrayAdapter view code.
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
		{
			GiftDenomination item = getItem(position);
			if(item==null)
			{
				return null;
			}
			
	    	// Recycled rows are rebound in full below, so a reused view shows this position's
	    	// data.
	    	if(convertView==null)
	    	{
	    		convertView = LinearLayout.inflate(PrizeShopActivity.this, R.layout.prizeshop_list_item, null);
	    	}

	        TextView tvCardValue = (TextView)convertView.findViewById(R.id.tvCardValue);
	        TextView tvPoints = (TextView)convertView.findViewById(R.id.tvPointsText);
	        TextView tvlistNo = (TextView)convertView.findViewById(R.id.tvlistno);
	        ImageView ivGo = (ImageView)convertView.findViewById(R.id.btnPrizeGo);
	       
	        // The points text is hidden here, while the my-gift adapter shows the same id.
	        tvPoints.setVisibility(View.GONE);
	        
	        RelativeLayout clickbletheis = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout_Clikable_ListItem);
	        clickbletheis.setTag(item);
	        clickbletheis.setOnClickListener(mGiftDenoClickListener);
	        
	        // Rows are numbered from 1: position 0 shows "#1".
	        int no = position +1;
	        tvlistNo.setText("#"+String.valueOf(no));
	        {
				// The label uses the scaled value, so a 2500-point denomination reads "$25 Gift
				// Card".
				tvCardValue.setText("$"+item.value+" Gift Card");
	        }
	        
	        return convertView;
		}
	}
	
	/**
	 * Gallery adapter over mGiftCards; it reads the list live, so count and items follow whatever
	 * the last card or prize fetch stored.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private int itemBackground;
		private Context ctx;
		
		
		public ImageAdapter(Context c)
		{
			ctx = c;

	    }
	    
	    @Override
		public int getCount()
	    {
	        return mGiftCards.size();
	    }

	    @Override
		public Object getItem(int position)
	    {
	        return mGiftCards.get(position);
		}

	    @Override
		public long getItemId(int position)
	    {
	        return position;
		}

	    @Override
		public View getView(int index, View v, ViewGroup parent)
	    {
	    	// Positions past the end are clamped to the last item; with three cards, index 5 shows
	    	// the third.
	    	if (index >= mGiftCards.size()) index = mGiftCards.size() - 1;
	    	
	    	final int mIndex = index;
	    	
	    	boolean isNew = false;
	        final LinearLayout layout = new LinearLayout(getApplicationContext());
	        layout.setOrientation(LinearLayout.VERTICAL);
	 
	        final CardPrize mCard;
	        ViewGroup vgMainView;
	        
	        // Reuse the cached view of this item if there is one
	        vgMainView = (ViewGroup)(mCardsView.get(new Integer(mIndex)));
	        
	        // Views inflated here are not added to mCardsView, so only the position 0 entry stored
	        // by the gift card fetch is reused.
	        if (vgMainView==null)
	        {
	        	LayoutInflater vi = (LayoutInflater)PrizeShopActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	vgMainView = (ViewGroup)vi.inflate(R.layout.gallery_giftcards_item, null);
	            	
	        	isNew = true;
	        }
	        
	        mCard = (CardPrize) getItem(index);
	
	        // WebImageView implementation.
		    WebImageView wiv = (WebImageView)vgMainView.findViewById(R.id.ivGiftCard);
		    final TextView tv = (TextView)vgMainView.findViewById(R.id.tvGiftCardName);
	        // Only freshly inflated views get the placeholder image and name; a view taken from
	        // mCardsView keeps the name it was given when first built.
	        if (isNew)
	        {
				wiv.setDefaultImage(R.drawable.na_image);
				tv.setText(mCard.getName());
	        }
	        
	        // The logo path is set on every call, cached view or not.
	        wiv.setWebImagePath(mCard.getLogoImgPath());
	        
	        return vgMainView;
	    }

	}

	/**
	 * Keeps the seek bar on the selected gallery position and shows that card's denominations
	 * below.
	 */
	private AdapterView.OnItemSelectedListener mGVGiftCardsSelectedListener = new Gallery.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int index, long id)
		{
			// Same clamp as ImageAdapter.getView, so an out-of-range index selects the last card.
			if (index >= mGiftCards.size()) index = mGiftCards.size() - 1;
			
			mSbImageSelector.setProgress(index);
			setBottomListView(mGiftCards.get(index));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};
	
	/**
	 * Moving the seek bar selects the same gallery position, which, once the gallery reports it,
	 * runs mGVGiftCardsSelectedListener and rebuilds the list.
	 */
	private SeekBar.OnSeekBarChangeListener mGiftCardSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mGvGiftCards.setSelection(progress);
		}
	};
	
	/**
	 * List adapter for the my-gift tab. It stores the lists passed in, not copies, so clearing the
	 * activity lists during a new fetch also empties what it reports.
	 */
	class MyGiftDenoAdapter extends BaseAdapter
	{
		ArrayList<String> mygift_name = new ArrayList<String>();
		ArrayList<Integer> mygift_chk = new ArrayList<Integer>();
		ArrayList<String> mygift_approval = new ArrayList<String>();
		public  MyGiftDenoAdapter(ArrayList<String> mygifts_name,ArrayList<Integer> mygifts_chk,ArrayList<String> mygifts_approved) {
			mygift_name = mygifts_name;
			mygift_chk = mygifts_chk;
			mygift_approval = mygifts_approved;
			
		}

		@Override
		public int getCount() {
			return mygift_name.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself; the item click listener reads the activity
			// lists by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	if(convertView==null)
	    	{
	    		convertView = LinearLayout.inflate(PrizeShopActivity.this, R.layout.my_gifts_listitem, null);
	    	}

	        TextView tvCardValue = (TextView)convertView.findViewById(R.id.tvCardValue);
	        TextView tvPoints = (TextView)convertView.findViewById(R.id.tvPointsText);
	        TextView tvlistNo = (TextView)convertView.findViewById(R.id.tvlistno);
	        ImageView ivGo = (ImageView)convertView.findViewById(R.id.btnPrizeGo);
	        ImageView ivApprove = (ImageView)convertView.findViewById(R.id.btnApprove);
	        tvPoints.setVisibility(View.VISIBLE);
	        
	        // Approved gifts show the approve icon in place of the go arrow; the row click
	        // listener also ignores them.
	        if(mygift_approval.get(position).equals("Y"))
	        {
	        	ivGo.setVisibility(View.GONE);
	        	ivApprove.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	ivApprove.setVisibility(View.GONE);
	        	ivGo.setVisibility(View.VISIBLE);
	        }
	        RelativeLayout clickbletheis = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout_Clikable_ListItem);
	        
	        int no = position +1;
	        tvlistNo.setText("#"+String.valueOf(no));
	        {
				tvCardValue.setText(mygift_name.get(position));
				// The second line shows the chk value as a dollar amount: 25 gives "$25 Gift
				// Card".
				tvPoints.setText("$"+String.valueOf(mygift_chk.get(position))+" Gift Card");
	        }
	        return convertView;
		}
		
	}

	/**
	 * Fetches the user's points from get_points.php and keeps the raw text. updateContent parses
	 * it as points~bonus, stores the points, shows them zero-padded to eight digits and may slide
	 * in an earned-points banner.
	 */
	private ProgressHolder mPointNotificationProgressHolder = new ProgressHolder()
	{
		
		@Override
		public boolean getMessagelist( )
		{
			boolean success = true;
			
    		try {
	            HttpClient httpclient = new DefaultHttpClient();
				String url_src = AppConfig.strSitePrefix + "mobile/API/get_points.php";
				HttpPost httpPost = new HttpPost(url_src);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		  	  	System.out.println("earnpointslogin id++++"+ loginAccess);
				nameValuePairs.add(new BasicNameValuePair("user_id", ""+loginAccess ));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httpPost);
				 HttpEntity entity = response.getEntity();
				 responseText  = EntityUtils.toString(entity);  
				 Log.e("response", responseText);
			
	          } catch (Exception e) { 
	              Log.d(TAG, e.getMessage(), e); 
	              mStrErrorMsg = e.getMessage();
	              success = false;
	          }
	    	
			return success;
		}

		@Override
		public void updateContent()
		{
			mHandler.post( new Runnable() {
				public void run() {
					try {
						// Response format: points~bonus points
						String[] Points_BonusPoints = responseText.split("~");
						// A non-numeric first field throws NumberFormatException, caught at the
						// end, so nothing on screen changes.
						final int points = Integer.parseInt(Points_BonusPoints[0]);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrizeShopActivity.this);
						// The previous total is read before the new one is saved, so the earned
						// amount compares this fetch with the last one.
						int pre_points = prefs.getInt("points", 0);
						
						prefs.edit().putInt("points", points).commit();
						
						// Show the points padded to eight digits
						if(points>0)
						{
							// Each branch adds enough zeros to reach eight characters: 42 falls in
							// 10 to 99 and becomes "00000042". Values of 100000000 or more match
							// no branch and leave the text as it was; zero and negatives show
							// "00000000".
							if(points<10)
							{
								mTvPoints.setText("0000000"+points);
							}
							else 
							{
								if(points>9 && points<100)
								{
									mTvPoints.setText("000000"+points);	
								}	
								else 
								{
									if(points>99 && points<1000)
									{	
										mTvPoints.setText("00000"+points);
									}
									else 
									{
										if(points>999 && points<10000 )
										{
											mTvPoints.setText("0000"+points);
										}
										else
										{
											if(points>9999 && points<100000)
											{
												mTvPoints.setText("000"+points);
											}
											else
											{
												if(points>99999 && points<1000000)
												{
													mTvPoints.setText("00"+points);
												}
												else
												{
													if(points>999999 && points<10000000)
													{
														mTvPoints.setText("0"+points);
													}
													else
													{
														if(points>9999999 && points<100000000)
														{
															mTvPoints.setText(""+points);
														}
													}
												}
											}
										}
									}
								}
							}
						}
						else
						{
						mTvPoints.setText("00000000");
						}
						// With no bonus field, or a bonus of "0", the banner depends on the change
						// in points; otherwise the bonus text is shown.
						if(Points_BonusPoints.length < 2 || Points_BonusPoints[1].equals("0")){
						
						// Needs a stored previous total above zero, so with no stored value no
						// banner appears: stored 120 and new 150 give "You have earned 30
						// Points!".
						if(pre_points>0 && points-pre_points >0)
						{
						
						int earn_point = points - pre_points;
						tv_points_notification.setText("You have earned "+String.valueOf(earn_point)+" Points!");
	   	   	    	
	   	   	    		vf = (ViewFlipper)findViewById(R.id.tutorial_main_view);
	   	   	    	
	   	   	    		vf.setAnimation(AnimationUtils.loadAnimation(PrizeShopActivity.this, R.anim.slide_top));
	   	   	    		vf.showNext();
	   	   	    	
	   	   	    		// The flipper shows the banner; after 3000 ms the timer flips back and
	   	   	    		// hides the notification bar, and the ticks every 1000 ms do nothing.
	   	   	    		new CountDownTimer(3000, 1000) {
						
	   	   	    		public void onTick(long millisUntilFinished) {
						
						}	
						public void onFinish() {
						
						vf.setAnimation(AnimationUtils.loadAnimation(PrizeShopActivity.this, R.anim.slide_top));
	   	   	    		vf.showNext();
	   	   	    		lv_notification_point.setVisibility(View.GONE);
						}
						}.start();
						}
						else
						{
							lv_notification_point.setVisibility(View.GONE);
						}
						}
						else
						{
							// The bonus field is shown as sent, without being parsed as a number.
							tv_points_notification.setText("You have earned "+Points_BonusPoints[1]+" Points!");
	   	   	    	
	   	   	    		vf = (ViewFlipper)findViewById(R.id.tutorial_main_view);
	   	   	    	
	   	   	    		vf.setAnimation(AnimationUtils.loadAnimation(PrizeShopActivity.this, R.anim.slide_top));
	   	   	    		vf.showNext();
	   	   	    	
	   	   	    		// Same three-second flip back, but this branch leaves the notification bar
	   	   	    		// visible afterwards.
	   	   	    		new CountDownTimer(3000, 1000) {
						
	   	   	    		public void onTick(long millisUntilFinished) {
						
						}	
						public void onFinish() {
						
						vf.setAnimation(AnimationUtils.loadAnimation(PrizeShopActivity.this, R.anim.slide_top));
	   	   	    		vf.showNext();
						}
						}.start();
						}
					} catch (NumberFormatException e) {
						Log.d(TAG, e.getMessage(), e);
					}
				}
			});
		}
	};

	/**
	 * Shows the "on" image for the active tab's button and the normal image for the other; on the
	 * prize tab both the gift card and my-gift buttons show normal.
	 */
	private void setTopBarMenuState()
	{
		switch (mCurrentPage) {
	    case prizePage:
	    	mBtnGiftCards.setImageResource(R.drawable.prizelist_giftcard_btn_nl);
	    	mBtnMyGifts.setImageResource(R.drawable.prizelist_mygift_btn_nl);
	    	break;
	    case giftCardsPage:
	    	mBtnGiftCards.setImageResource(R.drawable.prizelist_giftcard_btn_on);
	    	mBtnMyGifts.setImageResource(R.drawable.prizelist_mygift_btn_nl);
	    	break;
	    case myGiftPage:
	    	mBtnGiftCards.setImageResource(R.drawable.prizelist_giftcard_btn_nl);
	    	mBtnMyGifts.setImageResource(R.drawable.prizelist_mygift_btn_on);
	    	break;
	    }	
	}
}
