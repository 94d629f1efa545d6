/*
 * Screen where the user chooses how many points to apply toward a gift card's target. onCreate
 * reads the card id and target from the launching intent and derives the remaining points and the
 * percentage from the inherited mPoints. It then builds the pie chart and wires the listeners. The
 * plus/minus buttons and the number field's editor action update mApplyPoints and call
 * calculateSetPieData to redraw three slices. The apply button passes the choice to
 * MerchantActivity.
 */
package com.pridetro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gafmedia.Graph.PieItem;
import com.gafmedia.Graph.ViewPieChart;

import java.util.ArrayList;
import java.util.List;

public class ApplyPointsActivity extends BaseActivity {
	
	/**
	 * Indexes into mPieData; they must match the order in which setupPieCircle adds the items.
	 */
	private static final int PIE_COMPLETED = 0;
	private static final int PIE_ESTIMATED = 1;
	private static final int PIE_LEFT = 2;
	private static final int INC_DEC_STEP = 100;
	
	private int mGiftCardId;
	private int mTargetPoints;
	/**
	 * Points still needed to reach the target, never negative; this is the upper bound for
	 * mApplyPoints.
	 */
	private int mLeftPoints;
	private int mApplyPoints = 0;
	
	List<PieItem> mPieData = new ArrayList<PieItem>(3);
	
	//// Views
	private ViewPieChart mPieChartView;
	private EditText mEtNumberHolder;
	private TextView mTvPointsLeftValue;
	private TextView mTvPercentage;
	private TextView mTvYourPointsValue;
	
	private ImageButton mBtnPlus;
	private ImageButton mBtnMinus;
	private ImageButton mBtnClickToApply;
	
	Bitmap mBackgroundImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTvPointsLeftValue = (TextView)findViewById(R.id.tvPointsLeftValue);
		mTvYourPointsValue = (TextView) findViewById(R.id.tvYourPointsValue);
		mTvPercentage = (TextView) findViewById(R.id.tvPercentage);
		Intent myIntent = getIntent();
		mGiftCardId = myIntent.getIntExtra("card_id", 0);
		mTargetPoints = myIntent.getIntExtra("points", 0);
		// Example: with a target of 500 and mPoints of 320, 180 points are left; with mPoints of
		// 600, 0 are left.
		mLeftPoints = mTargetPoints > mPoints ? (mTargetPoints-mPoints) : 0;
		mTvYourPointsValue.setText("" + mPoints);
		mTvPointsLeftValue.setText("" + mLeftPoints);

		// Integer percentage, so 320*100/500 gives 64; at or above the target it shows 100, which
		// also avoids dividing when the target is 0.
		int percent = mTargetPoints > mPoints ? 
							(mPoints*100/mTargetPoints) : 100;
		mTvPercentage.setText(percent + " " + "%");
		
		mEtNumberHolder = (EditText) findViewById(R.id.etNumberHolder);
		mEtNumberHolder.setText("0");
		// Starts at 0 and disabled; the plus/minus handler rewrites this text after each press.
		mEtNumberHolder.setEnabled(false);

		mEtNumberHolder.setOnEditorActionListener(mNumberHolderEditorListner);
		setupPieCircle();
		
		mBtnPlus = (ImageButton)findViewById(R.id. btnPlus);
		mBtnMinus = (ImageButton)findViewById(R.id. btnMinus);
		mBtnClickToApply = (ImageButton)findViewById(R.id. btnClickToApply);
		
		mBtnPlus.setOnClickListener(mPlusMinusClickedListener);
		mBtnMinus.setOnClickListener(mPlusMinusClickedListener);
		mBtnClickToApply.setOnClickListener(mClickToApplyClickedListener);	
	}		
	
	 private TextView.OnEditorActionListener mNumberHolderEditorListner = 
		     new TextView.OnEditorActionListener() {

		      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		        String strEnteredVal = v.getText().toString();   
		        int enteredVal = Integer.parseInt(strEnteredVal);
		        // Values above the remaining points are clamped, and the field is rewritten to
		        // show the clamped value.
		        if (enteredVal > mLeftPoints) {
		        	enteredVal = mLeftPoints;
		        	v.setText("" + mLeftPoints);
		        }

		        mApplyPoints = enteredVal;
		        
		        calculateSetPieData();
		        
		        // Returning true marks the editor action as consumed.
		        return true;
		      }
		    };
		    
	private View.OnClickListener mPlusMinusClickedListener = new View.OnClickListener(){
		public void onClick(View v) {
			if( v.equals(mBtnPlus) )
			{
				// Plus never passes mLeftPoints: with 180 left and 100 applied, 200 would exceed
				// 180, so it stops at 180.
				if( (mApplyPoints+INC_DEC_STEP) > mLeftPoints ) 
				{
					mApplyPoints = mLeftPoints;
				}
				else
				{
					mApplyPoints = mApplyPoints + INC_DEC_STEP;
				}
			}
			else if( v.equals(mBtnMinus) )
			{
				// Minus floors at 0 rather than going negative.
				if( (mApplyPoints-INC_DEC_STEP) < 0 )
				{
					mApplyPoints = 0;
				}
				else if( mApplyPoints == mLeftPoints )
				{
					// step back to the previous multiple of the step
					int remainder = mLeftPoints % INC_DEC_STEP;
					// From a clamped maximum this returns to a step multiple: at 180, the
					// remainder of 80 gives 100; at 200, the remainder of 0 removes the full 100.
					mApplyPoints = mApplyPoints - (remainder == 0 ? INC_DEC_STEP : remainder); 
				}
				else
				{
					mApplyPoints = mApplyPoints - INC_DEC_STEP; 
				}
			}
			else
			{
				assert(false);
			}			
			
			// Redraws the chart from the new value, then mirrors it in the number field.
			calculateSetPieData();
			
			mEtNumberHolder.setText("" + mApplyPoints);
		}
		
	};
	
	private View.OnClickListener mClickToApplyClickedListener = new View.OnClickListener(){
		public void onClick(View v) 
		{
			Intent i = new Intent(ApplyPointsActivity.this, MerchantActivity.class);
			
			// Sends the card id, the chosen points and the points still needed as intent extras.
			i.putExtra("card_id", mGiftCardId);
			i.putExtra("applied_points", mApplyPoints);
			i.putExtra("needed_points", mLeftPoints);
			startActivity(i);			
		}
	};	    
	/**
	 * Adds the three slices in PIE_ index order and creates a 194-by-194 chart with a ring
	 * thickness of 8. It attaches the chart to rlHolder, then draws the initial data. This must
	 * run before any other calculateSetPieData call, because that method uses mPieChartView and
	 * all three list entries.
	 */
	private void setupPieCircle()
	{
		mPieData.add(new PieItem(0, "complete" , 0, 0xFF59BABF)); 
		mPieData.add(new PieItem(0, "estimated" , 0, 0xFFD774BE));  
		mPieData.add(new PieItem(0, "left" , 0, 0xFFF4F4F4));
        

       
		int nCircleOuterSize = 194;
		int nCircleThickness = 8;
		int color = 0; // background color
		mPieChartView = new ViewPieChart(this);
       	android .view.ViewGroup.LayoutParams layParam = 
       		new android.view.ViewGroup.LayoutParams(
       				nCircleOuterSize, nCircleOuterSize);
       	mPieChartView.setLayoutParams(layParam);
       	int startAngle = 0;
       	mPieChartView.setGeometry(nCircleOuterSize, nCircleOuterSize, nCircleThickness, 8, 8, 8, startAngle); 
       	mPieChartView.setSkinParams(color);
       	((android.view.ViewGroup) findViewById(R.id.rlHolder)).addView(mPieChartView);

       	calculateSetPieData();
	}
	
    /**
     * Calculates the pie chart values and redraws the chart. 
     */    
    private void calculateSetPieData()
    {
        // Completed is mPoints capped at the target. Example: target 500, mPoints 320, apply 100
        // gives completed 320, estimated 100 and left 80. The three slices always add up to the
        // target passed to setData.
        int nComplete = mTargetPoints > mPoints ? mPoints : mTargetPoints;
        
        // update pie chart
        mPieData.get(PIE_ESTIMATED).Count = mApplyPoints;
        mPieData.get(PIE_LEFT).Count = (mTargetPoints - mApplyPoints - nComplete);
        mPieData.get(PIE_COMPLETED).Count = nComplete;
        
        mPieChartView.setData(mPieData, mTargetPoints);
        mPieChartView.invalidate();
    }

	@Override
	public int getLayoutXML()
	{
		// Layout resource for this screen.
		return R.layout.apply_points;
	}
		
}
