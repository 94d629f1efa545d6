/*
 * A ViewFlipper that turns horizontal swipes on its children into page flips. Each child passed to
 * addView(View) gets one shared touch listener that records where a press starts and, on release,
 * flips forward or back when the horizontal travel is at least DRAG_MIN_DISTANCE and larger than
 * the vertical travel. Touches that are not swipes go to the displayed child's onTouchEvent. Each
 * flip first sets matching slide animations from the nested helper, then reports the new index and
 * view to the optional OnFlipListener.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.w3i.offerwall.listeners.OnFlipListener;

public class HorizontalViewFlipper extends ViewFlipper {

    public static final int DRAG_MIN_DISTANCE = 50;
    public static final int ANIMATION_LENGTH = 150;

    private float prevX = 0;
    private float prevY = 0;
    private OnFlipListener onFlip = null;
    /**
     * One listener is shared by all children, so prevX and prevY hold the press point of the most
     * recent ACTION_DOWN on any child.
     */
    private View.OnTouchListener onChildTouch = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN):
                    prevX = event.getX();
                    prevY = event.getY();
                    break;
                case (MotionEvent.ACTION_UP):
                    // The deltas are press minus release, so a positive xDelta means the finger
                    // moved left. For example, a press at x=300 and a release at x=220 give 80,
                    // which passes the 50 threshold; with a yDelta of 30, this calls showNext().
                    float xDelta = prevX - event.getX();
                    float yDelta = prevY - event.getY();

                    if (Math.abs(xDelta) < DRAG_MIN_DISTANCE) {
                        break;
                    } else if (Math.abs(yDelta) >= Math.abs(xDelta)) {
                        break;
                    }

                    if (xDelta > 0) {
                        //drag to left
                        showNext();
                        return true;
                    } else if (xDelta < 0) {
                        showPrevious();
                        return true;
                    }
            }

            // Presses, moves and short or mostly vertical releases reach the displayed child. A
            // release that flips has already returned true, so the child never sees it.
            View currentView = getChildAt(getDisplayedChild());
            return currentView.onTouchEvent(event);
        }
    };

    public HorizontalViewFlipper(Context context) {
        super(context);
    }

    @Override
    public void showNext() {
        // There is no wraparound. On the last child nothing moves and the listener is not called.
        if (this.getDisplayedChild() < this.getChildCount() - 1) {
            // The animations are set before super.showNext(), because the switch uses whatever in
            // and out animations are set at that moment.
            setOutAnimation(AnimationHelper.outToLeftAnimation());
            setInAnimation(AnimationHelper.inFromRightAnimation());
            super.showNext();
            if (null != onFlip) {
                onFlip.onFlip(getDisplayedChild(), getChildAt(getDisplayedChild()));
            }
        }
    }

    @Override
    public void showPrevious() {
        // On the first child nothing moves and the listener is not called.
        if (this.getDisplayedChild() > 0) {
            setOutAnimation(AnimationHelper.outToRightAnimation());
            setInAnimation(AnimationHelper.inFromLeftAnimation());
            super.showPrevious();
            if (null != onFlip) {
                onFlip.onFlip(getDisplayedChild(), getChildAt(getDisplayedChild()));
            }
        }
    }

    public void setOnFlipListener(OnFlipListener listener) {
        onFlip = listener;
    }

    @Override
    public void addView(View child) {
        // The child gets the swipe listener before it is attached, so swipes are caught on the
        // child itself.
        child.setOnTouchListener(onChildTouch);
        super.addView(child);
    }

    private static class AnimationHelper {

        public static Animation inFromRightAnimation() {

            // The view starts one full parent width to the right and slides to its resting place
            // in ANIMATION_LENGTH milliseconds.
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(HorizontalViewFlipper.ANIMATION_LENGTH);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            return inFromRight;
        }

        public static Animation outToLeftAnimation() {
            Animation outtoLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoLeft.setDuration(HorizontalViewFlipper.ANIMATION_LENGTH);
            outtoLeft.setInterpolator(new AccelerateInterpolator());
            return outtoLeft;
        }

        public static Animation inFromLeftAnimation() {
            Animation inFromLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromLeft.setDuration(HorizontalViewFlipper.ANIMATION_LENGTH);
            inFromLeft.setInterpolator(new AccelerateInterpolator());
            return inFromLeft;
        }

        public static Animation outToRightAnimation() {
            Animation outtoRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoRight.setDuration(HorizontalViewFlipper.ANIMATION_LENGTH);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        }
    }
}
