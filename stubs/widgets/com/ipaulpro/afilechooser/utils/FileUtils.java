/*
 * Stand-in for the FileUtils class of the aFileChooser library, written from the app's one call
 * (FormFragment: saveBitmap(Bitmap, File, String)).
 */
package com.ipaulpro.afilechooser.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the bitmap as a JPEG file with the given name into the folder and returns the file.
     */
    public static File saveBitmap(Bitmap bitmap, File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
