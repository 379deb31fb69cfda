/*
 * Supplies the views and geometry for a fast-scroll bubble and its handle on top of BubbleBase. It
 * inflates the bubble from a layout and builds a handle view with an inset drawable sized for the
 * current orientation. It also computes the bubble's offset from the handle, and its show
 * animation scales the bubble around the bottom-right corner.
 */
package app.fastscroll;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hbb20.k_2;
import com.hbb20.l_2;
import com.hbb20.n_2;

public class ScrollBubble extends BubbleBase {

    protected View bubbleView;
    protected View handleView;

    @Override
    protected BubbleAnimation createShowAnimator() {
        // Reads bubbleView, so inflateBubble must run first; with a null view, the animator's
        // constructor fails when it reads the view's context.
        return new ScaleBubbleAnimation(
                new ScaleAnimator.DefaultBuilder(bubbleView)
                        .setPivotX(1f)
                        .setPivotY(1f)
                        .build()
        );
    }

    @Override
    protected BubbleAnimation createHideAnimator() {
        return null;
    }

    @Override
    public TextView getTextView() {
        // The inflated layout's root must be a TextView, or this cast throws ClassCastException.
        return (TextView) bubbleView;
    }

    @Override
    public View inflateBubble(ViewGroup container) {
        bubbleView = LayoutInflater.from(getContext())
                .inflate(n_2.a, container, false);
        return bubbleView;
    }

    @Override
    public View createHandleView(ViewGroup container) {
        handleView = new View(getContext());
        ViewGroup.LayoutParams layoutParams;

        // The inset goes on the left and right when the scroller is vertical, and on the top and
        // bottom otherwise.
        int horizontalDecoration = getOrientation().isVertical() ? getContext().getResources().getDimensionPixelSize(k_2.d) : 0;
        int verticalDecoration = getOrientation().isVertical() ? 0 : getContext().getResources().getDimensionPixelSize(k_2.d);
        Drawable handleDrawable = ContextCompat.getDrawable(getContext(), l_2.a);
        InsetDrawable decoration = new InsetDrawable(handleDrawable, horizontalDecoration, verticalDecoration, horizontalDecoration, verticalDecoration);
        com.futuremind.recyclerviewfastscroll.c_2.d(handleView, decoration);

        // The two size dimensions swap with orientation, so the handle's width in vertical mode
        // becomes its height in horizontal mode.
        layoutParams = new ViewGroup.LayoutParams(
                getContext().getResources().getDimensionPixelSize(getOrientation().isVertical() ? k_2.b : k_2.c),
                getContext().getResources().getDimensionPixelSize(getOrientation().isVertical() ? k_2.c : k_2.b));
        handleView.setLayoutParams(layoutParams);
        return handleView;
    }

    @Override
    public int getOffset() {
        int offset;
        if (getOrientation().isVertical()) {
            // For a 40-pixel handle and a 60-pixel bubble, the offset is 20 - 60 = -40.
            offset = (int) (handleView.getHeight() / 2f - bubbleView.getHeight());
        } else {
            offset = (int) (handleView.getWidth() / 2f - bubbleView.getWidth());
        }
        return offset;
    }

}
