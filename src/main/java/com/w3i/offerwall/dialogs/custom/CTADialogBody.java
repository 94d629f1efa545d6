package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.egoclean.android.widget.flinger.ViewFlinger;
import com.w3i.common.Log;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.manager.ImageService;

/**
 * This class is a {@link RelativeLayout} that serves as the body of the
 * dialog created to display CTA offers.
 * 
 */
public class CTADialogBody extends RelativeLayout {
    /**
     * Ids given to child views. The scroller's BELOW rule refers to ID_VIEW_FLIPPER, so the
     * flipper must keep that id.
     */
    public static final int ID_VIEW_FLIPPER = 1025;
    public static final int ID_AWARD = 1026;
    public static final int ID_SCROLLER = 1027;
    public static final int ID_AWARD_LAYOUT = 1028;
    public static final int ID_AWARD_PROGRESS = 1029;
    public static final int SIZE_AWARD_PROGRESS = 20;
    /**
     * Width and height of the loading spinner, in raw pixels rather than dp.
     */
    public static final int SIZE_OFFER_PROGRESS = 100;
    private ViewFlinger flipper;
    private ViewFlingerScroller scroller;
    /**
     * Set by startProgress and cleared by the next addOffer, so only the first offer added after a
     * loading screen fades in.
     */
    private boolean animateOffer = false;
    private ProgressBar progressBar;
    /**
     * True while progressLayout is a child of the flipper. Adding a view that already has a parent
     * throws, so startProgress adds it only when this is false.
     */
    private boolean progressInFlinger = false;
    private LinearLayout progressLayout;

    /**
     * Constructor for the CTADialogBody class
     * 
     * @param context
     *            a {@link Context} used to create the views
     * 
     */
    public CTADialogBody(Context context) {

        super(context);

        init(context);

        // The views must exist before the next two calls, which dereference flipper and scroller.
        createViews(context);
        setViewAttributes();
        setViewLayouts();
    }

    /**
     * Initializes the object. Currently does nothing.
     */
    private void init(Context context) {
    }

    /**
     * Creates the contained views
     * 
     * @param context
     *            a {@link Context}
     */
    private void createViews(Context context) {
        flipper = new ViewFlinger(context, null);
        scroller = new ViewFlingerScroller(context);

        // set IDs
        flipper.setId(CTADialogBody.ID_VIEW_FLIPPER);
        scroller.setId(CTADialogBody.ID_SCROLLER);

        // The flipper is added first; the scroller is then positioned below it through its id.
        this.addView(flipper);
        this.addView(scroller);

    }

    /**
     * Sets attributes for the contained views
     */
    private void setViewAttributes() {

        // set defaults for the flipper
        scroller.setSelected(0);

        // create image service for getting drawables in standard way
        ImageService imgService = new ImageService();

        // set an image as a background for the flipper
        Drawable background = imgService.getDrawableImage(getContext(), "cta_offer_bg_x2.png");
        flipper.setBackgroundDrawable(background);

        // create a listener for any changes in the flipper
        flipper.setOnScreenChangeListener(new ViewFlinger.OnScreenChangeListener() {

            // The scroller is updated as soon as a change starts, not after the new screen
            // settles.
            @Override
            public void onScreenChanging(View newScreen, int newScreenIndex) {
                // A loading screen ahead of the offers has no scroller item.
                scroller.setSelected(progressInFlinger && flipper.indexOfChild(progressLayout) < newScreenIndex
                        ? newScreenIndex - 1 : newScreenIndex);
            }

            @Override
            public void onScreenChanged(View newScreen, int newScreenIndex) {
            }

        });

    }

    /**
     * Sets the layout parameters for the contained views
     */
    private void setViewLayouts() {

        // set layout parameters for the ViewFlinger
        LayoutParams flingerLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        flipper.setLayoutParams(flingerLayoutParams);
        // 150 px minimum so the WRAP_CONTENT flipper keeps a visible height while it has no or
        // small children.
        flipper.setMinimumHeight(150);

        // set top and side margins for the scroller
        LayoutParams scrollerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        scrollerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollerLayoutParams.addRule(RelativeLayout.BELOW, CTADialogBody.ID_VIEW_FLIPPER);
        scrollerLayoutParams.setMargins(10, 10, 10, 0);

        scroller.setLayoutParams(scrollerLayoutParams);

    }

    /**
     * This method adds an offer to the flipper
     * 
     * @param offerView
     *            a {@link View} - the offer
     */
    public void addOffer(View offerView) {

        try {
            if (flipper != null) {

                // add offer to flipper
                flipper.addView(offerView);
                // One scroller item is added per view added through this method.
                scroller.addItem();

                // The first offer added becomes the selected scroller item.
                if (flipper.getChildCount() == 1) {
                    // if adding first one - set scroller
                    scroller.setSelected(0);
                }
            }

            /*
             * if there's a mark that offer should be
             * animated, do it
             */
            if (this.animateOffer) {
                // The flag is cleared before animating, so a failure in the cast below still
                // consumes it.
                this.animateOffer = false;
                // offerView must be a ViewGroup. Otherwise the ClassCastException is caught and
                // logged, but the view has already been added.
                setFadeInAnimation((ViewGroup) offerView);
            }
        } catch (Exception e) {
            // Failures are only logged; the caller is not told.
            Log.e("CTADialogBody: Unexpected exception caught in addOffer()");
            e.printStackTrace();
        }

    }

    /**
     * Create object for shortly displayed loading screen when all offer screen
     * scrolling is blocked
     * 
     * @param listener
     *            a {@link View.OnClickListener} that will be notified for touches to the loading screen
     */
    private void createProgress(View.OnClickListener listener) {

        // Progress layout
        progressLayout = new LinearLayout(getContext());
        // FILL_PARENT in both directions makes the loading screen take a whole flipper page.
        ViewGroup.LayoutParams progressLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        progressLayout.setLayoutParams(progressLayoutParams);
        progressLayout.setPadding(0, 25, 0, 25); // vertical padding
        progressLayout.setGravity(Gravity.CENTER);

        // progress bar
        progressBar = new ProgressBar(getContext());
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                CTADialogBody.SIZE_OFFER_PROGRESS, CTADialogBody.SIZE_OFFER_PROGRESS);
        progressBar.setLayoutParams(progressParams);
        progressLayout.addView(progressBar);

        // The listener may be null when showProgress(boolean) is used.
        progressLayout.setOnClickListener(listener);

    }

    /**
     * This method selects an item on the
     * specified position and updates scrollview
     * 
     * @param position
     *            an {@link Integer} - id of the position to be selected
     */
    public void setSelected(int position) {
        try {
            scroller.setSelected(position);
        } catch (Exception e) {
            Log.e("CTADialogBody: Unexpected exception caught in setSelected()");
            e.printStackTrace();
        }
    }

    /**
     * Sets instruction to show or hide progress
     * 
     * @param showHide
     *            a {@link Boolean} -- if true progress will be shown or
     *            hidden otherwise
     */
    public void showProgress(boolean showHide) {
        this.showProgress(showHide, null);
    }

    /**
     * Sets instruction to show or hide progress. Same as
     * {@link #showProgress(boolean)}, but provides listener to the
     * loading screen.
     * 
     * @param showHide
     *            a boolean to show or hide loading screen
     * @param listener
     *            a {@link View.OnClickListener}
     */
    public void showProgress(final boolean showHide, final View.OnClickListener listener) {

        try {
            // Posted to the view's UI thread, so this may be called from any thread. The change
            // happens after this method returns, in call order.
            post(new Runnable() {

                @Override
                public void run() {
                    if (showHide) {

                        // In case that it is needed progress will be created
                        if (progressLayout == null) {
                            // The listener is only applied when the layout is first created. A
                            // later call with another listener does not replace it.
                            createProgress(listener);
                        }
                        startProgress();
                    } else if (progressLayout != null) {
                        stopProgress();
                    }
                }

            });
        } catch (Exception e) {
            Log.e("CTADialogBody: Unexpected exception caught in showProgress()");
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading screen.
     * Blocks scrolling in flipper.
     */
    private void startProgress() {

        try {

            // mark the next added offer to be animated
            animateOffer = true;

            if (progressInFlinger == false) {
                progressInFlinger = true;
                flipper.addView(progressLayout);
            }

            // select loading screen, wherever it sits among the offers
            flipper.snapToScreen(flipper.indexOfChild(progressLayout), true);

            // Locked so the user cannot swipe away from the loading screen.
            flipper.lockCurrentScreen();

            // hide scrollview
            scroller.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Log.e("CTADialogBody: Unexpected exception caught in startProgress().");
            e.printStackTrace();
        }

    }

    /**
     * Hides the loading screen.
     * Unblocks scrolling in flipper.
     * The loading screen is removed if there are more than two screens.
     */
    private void stopProgress() {

        try {
            // The fade-out is attached now but started only after the flipper has moved.
            Animation animation = this.setFadeOutAnimation(progressLayout);

            flipper.unlockCurrentScreen();

            // Example: children [offer, loading], current 1 -> snap to 0 and lock. With at most
            // one offer, the loading screen stays as a page, and locking keeps the user from
            // swiping back to it.
            if (flipper.getChildCount() <= 2) {

                if (flipper.getCurrentScreen() == 0) {

                    // swap loading screen with the other screen
                    flipper.snapToScreen(1, true);
                } else {

                    // swap loading screen with the other screen
                    flipper.snapToScreen(0, true);
                }
                flipper.lockCurrentScreen();
            } else {

                // Moves to the first offer before the loading screen is removed.
                flipper.snapToScreen(0, true);

                // remove the loading screen
                progressInFlinger = false;
                // progressInFlinger was reset above, so the next startProgress adds the layout
                // again.
                flipper.removeView(progressLayout);
            }

            animation.startNow();

            // show scrollview
            scroller.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("CTADialogBody: Unexpected exception caught in stopProgress().");
            e.printStackTrace();
        }
    }

    /**
     * Removes specified offer from the flipper
     * 
     * @param offer
     *            a {@link CTAOffer} -- offer to be removed
     */
    public void removeOffer(CTAOffer offer) {

        try {
            for (int i = 0; i < flipper.getChildCount(); i++) {
                View v = flipper.getChildAt(i);
                if (v instanceof OfferLayout) {
                    OfferLayout ol = (OfferLayout) v;
                    // Matches by identity (==), not equals(). Only the first match is removed
                    // because of the break.
                    if (ol.getCTAOffer() == offer) {
                        flipper.removeView(ol);
                        // The scroller has no item for a loading screen ahead of the offer.
                        scroller.removeItem(progressInFlinger && flipper.indexOfChild(progressLayout) < i
                                ? i - 1 : i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CTADialogBody: Unexpected exception caught in removeOffer().");
            e.printStackTrace();
        }
    }

    /**
     * This method sets animation for the specified view.
     * 
     * @param view
     *            a {@link ViewGroup} where animation to be set
     * @return {@link Animation}, or null if it could not be set
     */
    private Animation setFadeInAnimation(ViewGroup view) {

        // A 500 ms alpha 0 -> 1 fade. As a layout animation it runs on each child of view, not on
        // view itself. Returns null if it could not be set.
        Animation animation = null;

        try {
            // create fade in animation 
            animation = new AlphaAnimation(0.0f, 1.0f);

            // Set duration
            animation.setDuration(500);
            LayoutAnimationController controller = new LayoutAnimationController(animation);

            // set it
            view.setLayoutAnimation(controller);
        } catch (Exception e) {
            Log.e("CTADialogBody: Unexpected exception caught in setAnimation()");
            e.printStackTrace();
            animation = null;
        }

        return animation;
    }

    /**
     * This method sets animation for the specified view.
     * 
     * @param view
     *            a {@link ViewGroup} where animation to be set
     * @return {@link Animation}, or null if it could not be set
     */
    private Animation setFadeOutAnimation(ViewGroup view) {

        // The mirror of setFadeInAnimation: alpha 1 -> 0 over 500 ms, applied to the children of
        // view.
        Animation animation = null;

        try {
            // create fade out animation 
            animation = new AlphaAnimation(1.0f, 0.0f);

            // Set duration
            animation.setDuration(500);
            LayoutAnimationController controller = new LayoutAnimationController(animation);

            // set it
            view.setLayoutAnimation(controller);
        } catch (Exception e) {
            Log.e("CTADialogBody: Unexpected exception caught in setAnimation()");
            e.printStackTrace();
            animation = null;
        }

        return animation;
    }

}
