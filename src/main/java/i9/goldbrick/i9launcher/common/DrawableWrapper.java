/*
 * Forwards bounds, drawing, alpha, colour filter and opacity to one wrapped drawable, so it draws
 * at whatever bounds the wrapper is given.
 */
package i9.goldbrick.i9launcher.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Shows another drawable, the system wallpaper, over whatever bounds it is given. */
public class DrawableWrapper extends Drawable {

	private final Drawable drawable;

	public DrawableWrapper(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Without this the inner drawable would keep its own bounds instead of filling the
		// wrapper's.
		drawable.setBounds(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		drawable.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}
}
