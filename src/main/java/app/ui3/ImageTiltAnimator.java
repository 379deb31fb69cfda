/*
 * Swings an ImageView back and forth around its X and/or Y axis in an endless loop chosen by an
 * axis code. startAnimation cancels the running set, builds fresh rotation animators, starts them
 * and shows the view; stop cancels and hides the view only while a set is running.
 */
package app.ui3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

public final class ImageTiltAnimator
{
	private final ImageView imageView;

	/**
	 * Default range of both rotation animators; cases 4, 8 and 0 replace it with their own start
	 * and end angles.
	 */
	private final float minAngle = -30.0f;
	private final float maxAngle = 30.0f;

	private AnimatorSet animatorSet = new AnimatorSet();

	public ImageTiltAnimator(ImageView imageView)
	{
		this.imageView = imageView;
	}

	public void startAnimation(int axis)
	{
		// Children are cancelled one by one before the set itself, and the set is then replaced,
		// so an earlier mode keeps no animator running.
		for (Animator animator : animatorSet.getChildAnimations())
		{
			animator.cancel();
		}
		animatorSet.cancel();

		animatorSet = new AnimatorSet();

		final ObjectAnimator rotationX = createRotationXAnimator(this.imageView);
		final ObjectAnimator rotationY = createRotationYAnimator(this.imageView);

		// Unknown modes leave the new set empty.
		switch (axis)
		{
			case 4:
				// With REVERSE repeat, X swings between -30 and 0 and Y between 30 and 0, from a
				// tilted pose back to flat and again.
				rotationX.setFloatValues(-30.0f, 0.0f);
				rotationY.setFloatValues(30.0f, 0.0f);
				animatorSet.playTogether(rotationX, rotationY);
				break;
			case 8:
				rotationX.setFloatValues(0.0f, -30.0f);
				rotationY.setFloatValues(0.0f, -30.0f);
				animatorSet.playTogether(rotationX, rotationY);
				break;
			// Modes 2 and 1 rotate a single axis over the full -30 to 30 range.
			case 2:
				animatorSet.play(rotationY);
				break;
			case 1:
				animatorSet.play(rotationX);
				break;
			case 0:
				rotationX.setFloatValues(-30.0f, 0.0f);
				rotationY.setFloatValues(30.0f, 0.0f);
				animatorSet.playTogether(rotationX, rotationY);
				break;
			default:
				break;
		}

		animatorSet.start();
		imageView.setVisibility(View.VISIBLE);
	}

	public void stop()
	{
		if (animatorSet != null && animatorSet.isRunning())
		{
			animatorSet.cancel();
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	private ObjectAnimator createRotationXAnimator(ImageView imageView)
	{
		ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotationX", minAngle, maxAngle);

		animator.setDuration(1200);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}

	private ObjectAnimator createRotationYAnimator(ImageView imageView)
	{
		ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotationY", minAngle, maxAngle);

		animator.setDuration(1200);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}
}
