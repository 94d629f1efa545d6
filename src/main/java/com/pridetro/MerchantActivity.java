/*
 * Shows one gift card's value art, approval state and point progress, then fills in its brand and
 * description from the site. Values start from the launching intent. mProgressHolder's background
 * step may refresh them from my_gifts.php and then reads get_card_details.php. With mRegister set,
 * the same holder instead only registers the card and then opens ApplyPointsActivity. Fields
 * written in the background are read by the runnable that updateContent posts to the main thread.
 */
package com.pridetro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MerchantActivity extends BaseActivity {
	/**
	 * Taken from intent extras, each defaulting to 0 when absent. An mCompleted of 1 means
	 * completed but not yet approved.
	 */
	private int mCardId, mValue, mNeededPoints, mAppliedPoints, mCompleted;
	private String mApproved, mBrand = "", mDescription = "";
	private boolean mReturned, mApply, mRegister;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		mCardId = in.getIntExtra("card_id", 0);
		mValue = in.getIntExtra("value", 0);
		mNeededPoints = in.getIntExtra("needed_points", 0);
		mAppliedPoints = in.getIntExtra("applied_points", 0);
		mCompleted = in.getIntExtra("completed", 0);
		mApproved = in.getStringExtra("approved");
		// started by ApplyPointsActivity with the amount to apply
		mReturned = mApproved == null;
		// a re-created page shows the gift but applies the amount no second time
		mApply = mReturned && savedInstanceState == null;

		findViewById(R.id.LinearLayout1).setVisibility(View.VISIBLE);
		findViewById(R.id.llMerchantLegacy).setVisibility(View.GONE);
		showGift();

		findViewById(R.id.tvMerchantFullDescription).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new Dialog(MerchantActivity.this, R.style.cust_dialog);
				dialog.setContentView(R.layout.merchant_card_fulldescription);
				((TextView) dialog.findViewById(R.id.tv_card_name)).setText(mBrand);
				((TextView) dialog.findViewById(R.id.tv_card_fulldescription)).setText(mDescription);
				dialog.show();
			}
		});
		findViewById(R.id.btnApplyPoints).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses the holder: its next run only registers the card, and its result opens
				// ApplyPointsActivity.
				mRegister = true;
				new ThreadPreLoader(mProgressHolder).execute();
			}
		});

		mProgressHolder.initHolder(this, "Loading...");
		// Must exist before the loader starts, because updateContent posts through it.
		handler = new Handler(Looper.getMainLooper());
		new ThreadPreLoader(mProgressHolder).execute();
	}

	/**
	 * Redraws from the current fields, so it runs once with intent values and again after the
	 * refresh.
	 */
	private void showGift() {
		int art = R.drawable.merchantna;
		// Only 5, 10, 25 and 50 have their own art. Any other value, including 0 from a missing
		// extra, shows merchantna.
		if (mValue == 5) art = R.drawable.merchantfive;
		else if (mValue == 10) art = R.drawable.merchantten;
		else if (mValue == 25) art = R.drawable.merchanttwentyfive;
		else if (mValue == 50) art = R.drawable.merchantfifty;
		((ImageView) findViewById(R.id.ivMerchantImage)).setImageResource(art);

		TextView approval = (TextView) findViewById(R.id.tvMerchantApproval);
		if ("Y".equals(mApproved)) {
			approval.setText("Approved");
			approval.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approved, 0, 0, 0);
		} else {
			approval.setText(mCompleted == 1 ? "Completed, waiting for approval" : "Not approved yet");
		}
		((TextView) findViewById(R.id.tvAppliedPoints)).setText("" + mAppliedPoints);
		((TextView) findViewById(R.id.tvNeededPoints)).setText("" + mNeededPoints);
		ProgressBar pb = (ProgressBar) findViewById(R.id.pbProgressView);
		// With 500 needed and 320 applied, the bar is about 64 percent full.
		pb.setMax(mNeededPoints);
		pb.setProgress(mAppliedPoints);
	}

	/**
	 * Returns every element with the tag, in document order. Malformed XML throws, which
	 * getMessagelist catches.
	 */
	private NodeList parse(String xml, String tag) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
	}

	/**
	 * A missing tag makes item(0) null and the call throws, which turns the run into a false
	 * result.
	 */
	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	private ProgressHolder mProgressHolder = new ProgressHolder() {
		@Override
		public boolean getMessagelist() {
			try {
				// Register-only run: it sends the card value with zero applied points and skips
				// every later step.
				if (mRegister) {
					SitePost.post("apply_points.php", "user_id", "" + loginAccess, "card_id", "" + mCardId,
							"value", "" + mValue, "applied_points", "0");
					return true;
				}
				if (mApply) {
					String[] arr = SitePost.post("apply_points.php", "user_id", "" + loginAccess, "card_id", "" + mCardId,
							"value", "0", "applied_points", "" + mAppliedPoints).split("~");
					// The new balance is stored only when the first part is non-empty and a second
					// part exists that is not 0. For example, 120~1 stores 120, while 120~0 or an
					// empty body stores nothing.
					if (!arr[0].equals("") && arr.length > 1 && !arr[1].equals("0"))
						mPrefs.edit().putInt("points", Integer.parseInt(arr[0])).commit();
				}
				// Re-reads the card from the user's gift list; the entry whose id equals mCardId
				// overwrites value, points, completion and approval.
				if (mReturned) {
					NodeList gifts = parse(SitePost.post("my_gifts.php", "user_id", "" + loginAccess), "gifts");
					for (int i = 0; i < gifts.getLength(); i++) {
						Element gift = (Element) gifts.item(i);
						if (Integer.parseInt(text(gift, "id")) == mCardId) {
							mValue = Integer.parseInt(text(gift, "chk"));
							mAppliedPoints = Integer.parseInt(text(gift, "Appliedpoint"));
							mNeededPoints = Integer.parseInt(text(gift, "Requiredpoint"));
							mCompleted = Integer.parseInt(text(gift, "completed"));
							mApproved = text(gift, "approved");
						}
					}
				}
				// Only the first card_detail element is read. If there is none, card is null and
				// the run fails.
				Element card = (Element) parse(SitePost.post("get_card_details.php", "card_id", "" + mCardId), "card_detail").item(0);
				mBrand = text(card, "brand");
				mDescription = text(card, "description");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public void updateContent() {
			handler.post(new Runnable() {
				public void run() {
					// Cleared so a later run takes the refresh path again.
					if (mRegister) {
						mRegister = false;
						Intent i = new Intent(MerchantActivity.this, ApplyPointsActivity.class);
						i.putExtra("card_id", mCardId);
						// Passes the points still missing, for example 500 needed minus 320
						// applied gives 180.
						i.putExtra("points", mNeededPoints - mAppliedPoints);
						startActivity(i);
						return;
					}
					checkIfLoginNeeded();
					showGift();
					((TextView) findViewById(R.id.tvMerchantDescription)).setText(mBrand + "\n" + mDescription);
				}
			});
		}
	};

	@Override
	public int getLayoutXML() {
		return R.layout.merchant;
	}
}
