package app.ui3;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class PercentLayoutPlacerBoth
{
	public static void applyPercent(
			TextView mTextView,
			double percent0,
			double percent1,
			int orientation,
			int imageId
	)
	{
		final ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) mTextView.getLayoutParams();

		// A percent is scaled to half of its value; 0 and -1 are the anchor values used below.
		if (percent1 > 0)
		{
			// percent1 takes precedence; percent0 only matters when percent1 is 0 or below.
			imageLayoutParams.verticalBias = (float) (percent1 * 50.0 / 100);
			imageLayoutParams.bottomToBottom = 0;
			imageLayoutParams.topToTop = 0;
			imageLayoutParams.topToBottom = -1;
		} else
		{
			imageLayoutParams.verticalBias = 0;
			if (percent0 > 0)
			{
				imageLayoutParams.topToBottom = -1;
			} else
			{
				imageLayoutParams.topToTop = -1;
				// topToBottom becomes imageId only in orientation 0 with neither percent positive; otherwise
				// it keeps its previous value.
				if (orientation == 0)
				{
					imageLayoutParams.topToBottom = imageId;
				}
			}
			// bottomToBottom ends at -1 whenever percent1 is not positive.
			imageLayoutParams.bottomToBottom = -1;

		}
		mTextView.setLayoutParams(imageLayoutParams);
	}
}
