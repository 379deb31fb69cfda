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
		final ConstraintLayout.b_2 imageLayoutParams = (ConstraintLayout.b_2) mTextView.getLayoutParams();

		// A percent is scaled to half of its value; 0 and -1 are the anchor values used below.
		if (percent1 > 0)
		{
			// percent1 takes precedence; percent0 only matters when percent1 is 0 or below.
			imageLayoutParams.H = (float) (percent1 * 50.0 / 100);
			imageLayoutParams.l = 0;
			imageLayoutParams.i = 0;
			imageLayoutParams.j = -1;
		} else
		{
			imageLayoutParams.H = 0;
			if (percent0 > 0)
			{
				imageLayoutParams.j = -1;
			} else
			{
				imageLayoutParams.i = -1;
				// j becomes imageId only in orientation 0 with neither percent positive; otherwise
				// it keeps its previous value.
				if (orientation == 0)
				{
					imageLayoutParams.j = imageId;
				}
			}
			// l ends at -1 whenever percent1 is not positive.
			imageLayoutParams.l = -1;

		}
		mTextView.setLayoutParams(imageLayoutParams);
	}
}
