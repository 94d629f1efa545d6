/*
 * Runs a three-page tutorial shown after login and then hands off to EarnPointActivity. onCreate
 * reads the "responseText" intent extra as a numeric user ID, wires the skip, next and previous
 * images to onClick, and highlights "1" in the step indicator. onClick moves a ViewFlipper between
 * pages and keeps the step counter, the indicator text and the next button's visibility in line
 * with it. On the last page the indicator becomes a clickable "Finish Tutorial" label. That label,
 * or the skip image, calls openEarnPointActivity, which saves the ID to default preferences and
 * starts EarnPointActivity only if the ID is positive.
 */
package com.pridetro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TutorialActivity extends Activity implements View.OnClickListener{
	

	int UserID;
	public SharedPreferences prefs;
	private static final String TAG = "TUTORIAL";
	/**
	 * Holds the contest elements from the most recent successful parse in getMessagelist.
	 */
	private NodeList nodelist;
	
	ImageView iv_tutorial_lets_go;	
	ThreadPreLoader task;
	ThreadPreLoader task_parsed;
	/**
	 * Zero-based index of the visible tutorial page, from 0 to 2; onClick reads it before changing
	 * it, so each switch branch describes the page being left.
	 */
	private int step = 0;
	/**
	 * Defaults that getMessagelist overwrites from the first contest element; if parsing fails
	 * partway, fields assigned before the failure keep their new values.
	 */
	private String brand = "Fandango";
	private String card_price = "25";
	private int card_value = 25;
	private String responseText;
	/**
	 * Holder whose getMessagelist downloads the contest XML and fills brand, card_price and
	 * card_value, reporting success as a boolean.
	 */
	private ProgressHolder mGetContestHolder = new ProgressHolder() {
		
		@Override
		public void updateContent() {
			
		}
		
		/*Retrieve today's contest details*/
		public boolean getMessagelist() {
			boolean success = true;
			try {
				// Endpoint is built by appending a fixed path to the shared site prefix from
				// AppConfig.
				URL messageURL = new URL(AppConfig.strSitePrefix + "mobile/API/get_contest.php");
				
				//	               get a factory
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// refuse DTDs so the response cannot pull in external entities
				try {
					// If the parser does not support this feature, the catch turns off
					// entity-reference expansion instead.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException pce) {
					dbf.setExpandEntityReferences(false);
				}
				//	               get a new instance of parser
				DocumentBuilder db = dbf.newDocumentBuilder();
				//	               parse the XML file and create a Dom object.
				InputStream in = messageURL.openStream();
				Document dom = db.parse(new InputSource(in));
				in.close();
				dom.getDocumentElement().normalize();
				nodelist = dom.getElementsByTagName("contest");
				if(nodelist.getLength() > 0)
				{
					// The loop runs exactly once, with s = 0, so only the first contest element is
					// read even when the response has several.
					for (int s = 0; s < 1; s++){
						Node currentNode = nodelist.item(s); 
						Element fstElement = (Element)currentNode;
						/*Getting Brand */
						Element BrandElement = (Element)fstElement.getElementsByTagName("brand").item(0);
						NodeList Brand = BrandElement.getChildNodes();
						// Takes the text of the element's first child node; an empty or missing
						// element yields null and throws, which the catch below turns into a false
						// result.
						brand =Brand.item(0).getNodeValue();
						/*Getting Card Price */
						Element PriceElement = (Element)fstElement.getElementsByTagName("card_price").item(0);
						NodeList Price = PriceElement.getChildNodes();
						card_price =Price.item(0).getNodeValue();
						/*Getting Card value */
						Element ValueElement = (Element)fstElement.getElementsByTagName("card_value").item(0);
						NodeList Value = ValueElement.getChildNodes();
						// Non-numeric text throws NumberFormatException here, after brand and
						// card_price have already been updated.
						card_value = Integer.parseInt(Value.item(0).getNodeValue());
					}
				} 
			} catch (Exception e) {
				// Any network, parse or missing-element error ends up here, so callers see only
				// false.
				Log.d(TAG,e.getMessage(), e);
				success = false;
			}
			
			return success;
		}
	};
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the contest holder with this activity and the label shown while the contest is
        // fetched.
        mGetContestHolder.initHolder(this, "Getting Today's contest");
        /* remove the title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent  i= getIntent();
        responseText = i.getStringExtra("responseText");
     
        // Runs after requestWindowFeature because window features must be requested before content
        // is set.
        setContentView(R.layout.tutorial);
        // For example, a responseText of "42" gives UserID 42; a missing extra becomes the string
        // "null" and parseInt throws.
        UserID = Integer.parseInt(""+responseText);
        
        ImageView imgViewSkip = (ImageView)findViewById(R.id.btnSkipTutorial);
        imgViewSkip.setOnClickListener(this);
        
        ImageView buttonSkip=(ImageView)findViewById(R.id.btnSkipTutorial);
        buttonSkip.setOnClickListener(this);       	
    	
        
        ImageView  buttonNext= (ImageView)findViewById(R.id.iv_tuto_next);
        buttonNext.setOnClickListener(this);
    	
        
        ImageView buttonPrevious= (ImageView)findViewById(R.id.iv_tuto_previous);
        buttonPrevious.setOnClickListener(this);
        
        
    	TextView  tvStep = (TextView)findViewById(R.id.tv_tuto_step);
        // In "1    2    3" the digits sit at indices 0, 5 and 10, so span 0 to 2 colours "1" and
        // the space after it white.
        Spannable WordtoSpan = new SpannableString("1    2    3");        
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
        tvStep.setText(WordtoSpan);
       
    }
	
	/**
	 * Walks the view tree depth first and gives every TextView, including subclasses, the font;
	 * nested ViewGroups are recursed into, and a null container or font does nothing.
	 */
	public void setAppFont(ViewGroup mContainer, Typeface mFont) {
		if (mContainer == null || mFont == null) return;
		final int mCount = mContainer.getChildCount();
		for (int i = 0; i < mCount; i++) {
			final View mChild = mContainer.getChildAt(i);
			if (mChild instanceof TextView) {
				((TextView) mChild).setTypeface(mFont);
			} else if (mChild instanceof ViewGroup) {
				setAppFont((ViewGroup) mChild, mFont);
			} 
		}
	}
    
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_tuto_next:
        	
        	ViewFlipper vf = (ViewFlipper) findViewById(R.id.tutorial_main_view);  
            vf.setAnimation(AnimationUtils.loadAnimation(v.getContext(),R.anim.slide_left));  
            vf.showNext();
            ImageView  buttonNext= (ImageView)findViewById(R.id.iv_tuto_next);
            buttonNext.setOnClickListener(this);
           
        	ImageView buttonPrevious= (ImageView)findViewById(R.id.iv_tuto_previous);
            buttonPrevious.setOnClickListener(this);
            
            
            TextView  tvStep1 = (TextView)findViewById(R.id.tv_tuto_step);
            // Leaving page 0 for page 1 moves the highlight to "2" at indices 5 to 7.
            switch(step){
                case 0:
                	Spannable WordtoSpan = new SpannableString("1    2    3");        
                	WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	tvStep1.setText(WordtoSpan);
                    break;
                case 1:
                    break;
            }
            // Leaving page 1 for the last page hides the next button and replaces the digits with
            // a clickable "Finish Tutorial" label.
            if(step==1){
            	ImageView  buttonNext1= (ImageView)findViewById(R.id.iv_tuto_next);
            	buttonNext1.setVisibility(View.GONE);
            	
            	TextView  tvStep2 = (TextView)findViewById(R.id.tv_tuto_step);
            	String s_finish = "Finish Tutorial";
            	Spannable WordtoSpan = new SpannableString(s_finish);        
            	WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s_finish.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	
            	tvStep2.setText(WordtoSpan);
            	
            	// The listener stays attached after the user goes back, so the tv_tuto_step case
            	// below checks step before acting.
            	tvStep2.setOnClickListener(this);
            }
            
           step ++;
            break;
         case R.id.iv_tuto_previous:
         {
        	 // On the first page, step is 0, so previous does nothing.
        	 if(step>0){
	        	 ViewFlipper vf1 = (ViewFlipper) findViewById(R.id.tutorial_main_view);  
	             vf1.setAnimation(AnimationUtils.loadAnimation(v.getContext(),R.anim.slide_left));  
	             vf1.showPrevious();
	             
	             ImageView  buttonNext1= (ImageView)findViewById(R.id.iv_tuto_next);
	             buttonNext1.setOnClickListener(this);
	             
	         	 ImageView buttonPrevious2= (ImageView)findViewById(R.id.iv_tuto_previous);
	             buttonPrevious2.setOnClickListener(this);
	             
	             TextView  tvStep3 = (TextView)findViewById(R.id.tv_tuto_step);
                 
        		 switch(step){
        		 case 0:
        			 String s_finish = "Finish Tutorial";
                 	 Spannable WordtoSpan3 = new SpannableString(s_finish);        
                 	 WordtoSpan3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s_finish.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 	 tvStep3.setText(WordtoSpan3); 	
                 	 buttonNext1.setVisibility(View.GONE);
                 	 break;
                 case 1:
                	 Spannable WordtoSpan1 = new SpannableString("1    2    3");        
                 	WordtoSpan1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
                 	tvStep3.setText(WordtoSpan1);
                 	buttonNext1.setVisibility(View.VISIBLE);
                     break;
                 // Leaving the last page restores the digit indicator with "2" highlighted and
                 // shows the next button again.
                 case 2:
                	 Spannable WordtoSpan2 = new SpannableString("1    2    3");        
                 	WordtoSpan2.setSpan(new ForegroundColorSpan(Color.WHITE), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
                 	tvStep3.setText(WordtoSpan2);
                 	buttonNext1.setVisibility(View.VISIBLE);
                     break;
                   
        		 }   
                 step --;
		     }
         }
         break;
         case R.id.tv_tuto_step:
        	 // Only on the last page does the indicator act as a finish button.
        	 if(step==2){
        		 openEarnPointActivity();
        	 }
            break;
        case R.id.btnSkipTutorial :
        	openEarnPointActivity();
    		break;
        
        }
        
    }
    
   /**
    * Parses responseText again rather than using UserID, so it throws for the same non-numeric
    * input.
    */
   public void openEarnPointActivity(){
		int login_val = Integer.parseInt(""+responseText);
		// A zero or negative ID leaves the user on the tutorial with nothing saved.
		if(login_val>0){
			//successfull login
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    
	        // commit writes synchronously, so loginAccess is stored before EarnPointActivity
	        // starts.
	        prefs.edit().putInt("loginAccess", login_val).commit(); 
	        startActivity(new Intent(this, EarnPointActivity.class));
		}
	}

}
