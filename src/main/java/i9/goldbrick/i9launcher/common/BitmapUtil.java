/*
 * Decodes an image stream in two passes over one in-memory copy: first only the bounds, then the
 * pixels at a power-of-two reduction.
 */
package i9.goldbrick.i9launcher.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes the stream at the largest power-of-two reduction that still covers the requested
	 * size, and closes the stream.
	 */
	public static Bitmap decodeSampledStream(int reqWidth, int reqHeight, InputStream in, Rect outPadding)
	    throws IOException {
		// Buffering lets the same bytes be decoded twice, once for size and once for pixels.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		byte[] data = bytes.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new ByteArrayInputStream(data), outPadding, options);

		int sampleSize = 1;
		// Doubles while the halved image would still cover both requested sides: a 1000x800 image
		// for 200x200 goes 1, 2, 4 (250x200), then stops because 1000/8 is 125.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeStream(new ByteArrayInputStream(data), outPadding, options);
	}
}
