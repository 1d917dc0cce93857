/*
 * Copies database data out of the app. exportDB copies a database file found under the device data
 * directory to a file with the same name at the root of external storage, then shows the new
 * file's path in a toast. copy writes any input stream into a target file, replacing what the file
 * held. The two methods share no state and can be called in any order.
 */
package cz.seltevex.sluzby.core.utils;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;

/**
 * Helper for exporting and copying database files
 */
public class DatabaseHelper {

    /**
     * Copies the app database to external storage
     *
     * @param activity activity used to show the resulting path
     */
    public static void exportDB(Activity activity) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // When external storage is not writable nothing is copied, and no toast or log entry
            // is produced.
            if (sd.canWrite()) {
                String currentDBPath = "//data//cz.seltevex.sluzbycz//databases//sluzby.db";
                String backupDBPath = "sluzby.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // Both channels close when this block ends, even if the transfer throws; starting
                // at position 0 for src.size() bytes copies the whole file.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                Toast.makeText(activity.getBaseContext(),
                        backupDB.toString(),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure, such as a missing source file, is logged here and not rethrown, so the
            // caller gets no signal.
            Log.e("TEST", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Helper method that will copy database from inputStream to targetFile
     *
     * @param inputStream inputstream
     * @param targetFile  output file
     * @throws IOException
     */
    public static void copy(InputStream inputStream, File targetFile) throws IOException {
        // Opening and closing a PrintWriter cuts any existing file to zero bytes before the copy;
        // createNewFile then only matters if the file is gone.
        PrintWriter writer = new PrintWriter(targetFile);
        writer.print("");
        writer.close();
        targetFile.createNewFile();
        OutputStream output = new FileOutputStream(targetFile);
        byte[] buffer = new byte[1024];
        int read;
        try {
            // read blocks until at least one byte is available or returns -1 at end of stream, so
            // the loop runs until the input is used up.
            while ((read = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } finally {
            // The caller's inputStream is closed here as well, so it cannot be read again after
            // copy returns.
            inputStream.close();
            output.close();
        }
    }
}
