/*
 * Moves a TextView vertically by writing a scaled percent into its ConstraintLayout vertical bias,
 * then reapplies the layout params so the change takes effect.
 */
package app.ui3;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class PercentWidthLayout
{
	public static void applyPercent(TextView mTextView, double percent)
	{
		//setup text position
		final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTextView.getLayoutParams();
		final double max = 50f;
		// verticalBias is half the percent: 40 gives 20.
		final float val = (float) (percent * max / 100);
		layoutParams.verticalBias = val;
		mTextView.setLayoutParams(layoutParams);
	}
}
