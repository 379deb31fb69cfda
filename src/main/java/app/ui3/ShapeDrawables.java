/*
 * Builds overlay shapes and stroked drawables and computes a frame size from screen and view
 * dimensions. createShape gives either a rounded rectangle or four separate rounded corner marks,
 * computeSize fits a size to the smaller limits minus a border, and createStrokeDrawable draws a
 * shape as an outline inset by half its stroke width.
 */
package app.ui3;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public abstract class ShapeDrawables
{
	/**
	 * Fields are written directly by computeSize; callers only read them.
	 */
	public static final class SizeInfo
	{
		private int width;
		private int height;

		public SizeInfo(int width, int height)
		{
			this.width = width;
			this.height = height;
		}

		public int getHeight()
		{
			return height;
		}

		public int getWidth()
		{
			return width;
		}
	}

	public static Shape createShape(int shape, float radius, int margin, int width, int height)
	{
		final float[] radiuses = {radius, radius, radius, radius, radius, radius, radius, radius};
		switch (shape)
		{
			case 0:
				return new RoundRectShape(radiuses, null, radiuses);
			case 1:
				final Path path = new Path();

				// top left
				path.moveTo(0, radius + margin);
				path.rLineTo(0, -margin);
				path.quadTo(0, 0, radius, 0);
				path.rLineTo(margin, 0);

				// bottom left
				path.moveTo(radius + margin, height);
				path.rLineTo(-margin, 0);
				path.quadTo(0, height, 0, height - radius);
				path.rLineTo(0, -margin);

				// top right
				path.moveTo(width - margin - radius, 0);
				path.rLineTo(margin, 0);
				path.quadTo(width, 0, width, radius);
				path.rLineTo(0, margin);

				// bottom right
				path.moveTo(width - margin - radius, height);
				path.rLineTo(margin, 0);
				path.quadTo(width, height, width, height - radius);
				path.rLineTo(0, -margin);

				return new PathShape(path, width, height);
		}
		return null;
	}

	public static SizeInfo computeSize(String size, int orientation, int screenWidth, int screenHeight, int viewWidth, int viewHeight, double containerRatio, double reverseContainerRatio, float borderWidth, int margin)
	{
		final SizeInfo result = new SizeInfo(0, 0);

		// Any other size string leaves width and height at 0, so the border makes them negative; a
		// null string throws NullPointerException.
		switch (size)
		{
			case "id1":
			case "document":
				if (orientation == 0)
				{
					// Example: screen width 1080, view width 1000, margin 20, ratio 1.5 gives
					// width 960 and height 640; a taller result is capped and width recomputed
					// from it.
					result.width = Math.min(screenWidth, viewWidth) - margin * 2;
					result.height = (int) (result.width / containerRatio);
					if (result.height > Math.min(screenHeight, viewHeight))
					{
						result.height = Math.min(screenHeight, viewHeight);
						result.width = (int) (result.height * containerRatio);
					}
				} else
				{
					// Other orientations swap the view limits: viewWidth bounds the height and
					// viewHeight the width.
					result.height = Math.min(screenHeight, viewWidth);
					result.width = (int) (result.height * reverseContainerRatio);
					if (result.width > Math.min(screenWidth, viewHeight))
					{
						result.width = Math.min(screenWidth, viewHeight);
						result.height = (int) (result.width / reverseContainerRatio);
					}
				}
				break;
			case "max":
			case "none":
				if (orientation == 0)
				{
					result.width = Math.min(screenWidth, viewWidth);
					result.height = Math.min(screenHeight, viewHeight);
				} else
				{
					result.width = Math.min(screenWidth, viewHeight);
					result.height = Math.min(screenHeight, viewWidth);
				}
				break;
		}

		// The border comes off both sides of each dimension; the compound assignment truncates any
		// fraction back to int.
		float delta = 2 * borderWidth;
		result.width -= delta;
		result.height -= delta;
		return result;
	}

	public static LayerDrawable createStrokeDrawable(Shape shape, Paint.Cap strokeCap, int width, int color)
	{
		final ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		Paint paint = shapeDrawable.getPaint();
		if (strokeCap != null)
		{
			paint.setStrokeCap(strokeCap);
		}
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);

		final Drawable[] strokeDrawables = {shapeDrawable};
		final LayerDrawable strokeDrawable = new LayerDrawable(strokeDrawables);
		// The stroke straddles the shape outline, so insetting by half keeps it inside the bounds;
		// integer division drops an odd pixel, e.g. width 5 gives 2.
		int half = width / 2;
		strokeDrawable.setLayerInset(0, half, half, half, half);
		return strokeDrawable;
	}

}
