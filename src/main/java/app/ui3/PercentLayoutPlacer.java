package app.ui3;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class PercentLayoutPlacer
{
	public static void applyPercent(TextView mTextView, double percent, int orientation)
	{
		final ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) mTextView.getLayoutParams();

		// A percent is scaled to half of its value; 0 and -1 are the anchor values used below.
		if (percent > 0)
		{
			// For example, 60 gives verticalBias = 30. A percent of 0 or below resets verticalBias to 0.
			imageLayoutParams.verticalBias = (float) (percent * 50.0 / 100);
			imageLayoutParams.bottomToBottom = 0;
			imageLayoutParams.topToTop = 0;
		} else
		{
			imageLayoutParams.verticalBias = 0;
			// Orientations 1 and 2 set topToTop to -1 and bottomToBottom to 0; all others do the reverse.
			if (orientation == 1 || orientation == 2)
			{
				imageLayoutParams.bottomToBottom = 0;
				imageLayoutParams.topToTop = -1;
			} else
			{
				imageLayoutParams.topToTop = 0;
				imageLayoutParams.bottomToBottom = -1;
			}
		}
		mTextView.setLayoutParams(imageLayoutParams);
	}
}
