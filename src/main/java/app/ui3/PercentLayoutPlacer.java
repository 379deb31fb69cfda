package app.ui3;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class PercentLayoutPlacer
{
	public static void applyPercent(TextView mTextView, double percent, int orientation)
	{
		final ConstraintLayout.b_2 imageLayoutParams = (ConstraintLayout.b_2) mTextView.getLayoutParams();

		// A percent is scaled to half of its value; 0 and -1 are the anchor values used below.
		if (percent > 0)
		{
			// For example, 60 gives H = 30. A percent of 0 or below resets H to 0.
			imageLayoutParams.H = (float) (percent * 50.0 / 100);
			imageLayoutParams.l = 0;
			imageLayoutParams.i = 0;
		} else
		{
			imageLayoutParams.H = 0;
			// Orientations 1 and 2 set i to -1 and l to 0; all others do the reverse.
			if (orientation == 1 || orientation == 2)
			{
				imageLayoutParams.l = 0;
				imageLayoutParams.i = -1;
			} else
			{
				imageLayoutParams.i = 0;
				imageLayoutParams.l = -1;
			}
		}
		mTextView.setLayoutParams(imageLayoutParams);
	}
}
