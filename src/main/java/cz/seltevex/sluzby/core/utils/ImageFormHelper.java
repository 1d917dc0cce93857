/*
 * Picks a form image and shrinks it to a form item's size limits. openNativePicturePicker starts
 * the Crop library's image picker from the activity, and getFilePath turns a returned intent's
 * content URI into a file path through the media store. resizeImage decodes the file twice: once
 * for its bounds only, to choose a power-of-two subsample, then for real. It then scales the
 * result so its longer side equals maxWidth.
 */
package cz.seltevex.sluzby.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.soundcloud.android.crop.Crop;

import cz.seltevex.sluzby.core.form.FormDefinition;

import java.io.File;
import java.io.FileInputStream;

public class ImageFormHelper {

	public static final int IMAGE_REQUEST_KEY = 48;

	public static void openNativePicturePicker(FormDefinition.FormItem formItem,
			Fragment fragment, Activity activity) {
		Crop.pickImage(activity);
	}

	public static String getFilePath(Intent intent, Context context) {

		Uri selectedImage = intent.getData();
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		Cursor cursor = context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		// The URI must resolve to at least one row, because the path is read from the first row
		// without checking that it exists.
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String filePath = cursor.getString(columnIndex);
		cursor.close();

		return filePath;
	}

	/**
	 * Resize image according to max attributes
	 */
	public static Bitmap resizeImage(File file, FormDefinition.FormItem formItem) {
		try {

			// decode file to bitmap
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and
			// allocates no pixels. The stream is closed and reopened for the second decode because
			// the first one consumes it.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			// bytesPerPixel appears on both sides of the comparison below and cancels out, so the
			// test compares pixel counts only.
			final int bytesPerPixel = 2;
			final float currentSample = 2f;

			// subsample by a power of two when the image is larger than the limits
			if ((options.outHeight * options.outWidth * bytesPerPixel) >= (formItem.maxHeight
					* formItem.maxWidth * bytesPerPixel)) {
				// The exponent is the floor of log2(outWidth / maxWidth). For example, 4000 / 1000
				// gives exponent 2 and sample size 4, while 3000 / 1000 gives log2 3 ≈ 1.58, so
				// the exponent is 1 and the sample size is 2.
				options.inSampleSize = (int) Math.pow(
						currentSample,
						Math.floor(Math.log((float) options.outWidth
								/ formItem.maxWidth)
								/ Math.log(currentSample)));
			}

			options.inJustDecodeBounds = false;
			fis = new FileInputStream(file);
			Bitmap resized = BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			// Example with maxWidth 1000 and a decoded size of 1500x1000: widthRatio is 1 and
			// heightRatio is 0.667, so the bitmap is scaled to 1000x666.
			if (resized.getWidth() > formItem.maxWidth
					|| resized.getHeight() > formItem.maxHeight) {
				double widthRatio = resized.getWidth()
						/ (double) Math.max(resized.getWidth(),
								resized.getHeight());
				double heightRatio = resized.getHeight()
						/ (double) Math.max(resized.getWidth(),
								resized.getHeight());
				int newWidth = (int) (widthRatio * formItem.maxWidth);
				int newHeight = (int) (heightRatio * formItem.maxWidth);

				// create scaled bitmap
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(resized,
						newWidth, newHeight, true);
				// Only the scaled copy is returned, so the pixels of the larger decode are
				// released here.
				resized.recycle();

				Log.d("Image size", "Size: " + newWidth + " : " + newHeight);

				return scaledBitmap;
			}

			return resized;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
