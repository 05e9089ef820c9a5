package com.welnedor.topfreemusicaudio.music.player.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

	/**
	 * Returns a blurred copy of src and leaves src untouched. Three box blurs in a row come close
	 * to a Gaussian blur of the given radius in pixels.
	 */
	public static Bitmap blurBit(Context context, Bitmap src, int radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < 3; i++) {
			// Each pass blurs the rows and writes them as columns, so two passes blur both ways.
			boxBlur(pixels, temp, w, h, radius);
			boxBlur(temp, pixels, h, w, radius);
		}
		Bitmap blur = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blur.setPixels(pixels, 0, w, 0, 0, w, h);
		return blur;
	}

	// Averages each pixel with the radius pixels on either side of it in its row, repeating the
	// edge pixels, and writes row y of in as column y of out.
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
		int div = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int add = in[row + Math.min(x + radius + 1, w - 1)];
				int remove = in[row + Math.max(x - radius, 0)];
				a += (add >>> 24) - (remove >>> 24);
				r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}
}
