/*
 * Runs scale animations on a view from two animator resources, with the pivot set as a fraction of
 * the view's measured size. The show set starts after a delay; if it finishes without being
 * cancelled, it leaves the view INVISIBLE. hide cancels any pending show and, only for an
 * INVISIBLE view, makes the view visible and runs the hide set. Instances are built through a
 * Builder subclass that holds the defaults.
 */
package app.fastscroll;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import com.hbb20.h;

public class ScaleAnimator {

    /**
     * Pivots are fractions of the measured size, not pixels: 0.5 centers the scale, and 1 puts it
     * on the right or bottom edge.
     */
    private float pivotX;
    private float pivotY;
    protected final View view;
    protected AnimatorSet showSet;
    protected AnimatorSet hideSet;

    protected ScaleAnimator(final View view, int hideAnim, int showAnim, float pivotX, float pivotY, int showDelay) {

        this.view = view;
        this.pivotX = pivotX;
        this.pivotY = pivotY;

        showSet = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), showAnim);
        showSet.setStartDelay(showDelay);
        showSet.setTarget(view);

        hideSet = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), hideAnim);
        hideSet.setTarget(view);
        showSet.addListener(new AnimatorListenerAdapter() {

            // On cancel, Android calls onAnimationCancel before onAnimationEnd, so this flag tells
            // the end callback whether the run finished normally. It is cleared at every end so
            // the next run starts fresh.
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    view.setVisibility(View.INVISIBLE);
                }
                cancelled = false;
            }
        });

        updatePivot();
    }

    public void show() {

        // Measured sizes may still be zero at construction and can change later, so the pivot is
        // recomputed before each start.
        updatePivot();
        showSet.start();
    }

    public void hide() {

        // Cancels is necessary to prevent the "show" animation to be executed.
        showSet.cancel();

        // In case the view was invisible
        if (view.getVisibility() == View.INVISIBLE) { // not Gone!!
            view.setVisibility(View.VISIBLE);
            updatePivot();
            hideSet.start();
        }
    }

    protected void updatePivot() {

        // For pivotX 1 and a measured width of 200 pixels, the pivot lands at x = 200, the right
        // edge.
        view.setPivotX(pivotX * view.getMeasuredWidth());
        view.setPivotY(pivotY * view.getMeasuredHeight());
    }

    /**
     * Builder for basic implementation of {@link ScaleAnimator}.
     */
    public static class DefaultBuilder extends Builder {

        public DefaultBuilder(View view) {

            super(view);
        }

        @Override
        public ScaleAnimator build() {

            return new ScaleAnimator(view, showAnimRes, hideAnimRes, pivotX, pivotY, startDelay);
        }
    }


    abstract public static class Builder {

        protected final View view;

        protected int showAnimRes = h.b;

        protected int hideAnimRes = h.a;

        /**
         * Start delay, in milliseconds, applied to the show set.
         */
        protected int startDelay = 1000;
        protected float pivotX = 0.5f;
        protected float pivotY = 0.5f;

        public Builder(View view) {
            this.view = view;
        }

        /**
         * @param pivotX Relative horizontal point of view to define as the center of the scale.
         */
        public Builder setPivotX(float pivotX) {

            this.pivotX = pivotX;
            return this;
        }

        /**
         * @param pivotY Relative vertical point of view to define as the center of the scale.
         */
        public Builder setPivotY(float pivotY) {

            this.pivotY = pivotY;
            return this;
        }


        abstract public ScaleAnimator build();

    }
}
