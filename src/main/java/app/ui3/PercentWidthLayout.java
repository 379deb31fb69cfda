package app.ui3;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class PercentWidthLayout
{
	public static void applyPercent(TextView mTextView, double percent)
	{
		//setup text position
		final ConstraintLayout.b_2 layoutParams = (ConstraintLayout.b_2) mTextView.getLayoutParams();
		final double max = 50f;
		// H is half the percent: 40 gives 20.
		final float val = (float) (percent * max / 100);
		layoutParams.H = val;
		mTextView.setLayoutParams(layoutParams);
	}
}
