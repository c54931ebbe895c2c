package com.velvinor.vslite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	/**
	 * Downloads and decodes an image; null when the data is not an image.
	 */
	public static Bitmap loadBitmap(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
