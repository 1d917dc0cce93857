package cz.seltevex.sluzby.core.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.ws.Exceptions.NewVersionException;

/**
 * Helper class for creating common dialogs
 */
public class ErrorDialogBuilder {

    /**
     * Creates error dialog
     *
     * @param exception exception with message to show
     * @param context   context to show dialog in
     */
    public static void createAndShow(final Exception exception, Context context) {
        String message = exception.getMessage();
        if (exception instanceof NewVersionException) {
            final Context ctx = context.getApplicationContext();
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.go_to_playstore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cz.seltevex.sluzbycz")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Creates dialog with 2 options
     *
     * @param messageRes       string resource id of message to show
     * @param positiveTextRes  string resource id of positive button text
     * @param negativeTextRes  string resource id of negative button text
     * @param positiveListener listener for positive button
     * @param context          context to show dialog in
     */
    public static void createAndShow(int messageRes, int positiveTextRes, int negativeTextRes, DialogInterface.OnClickListener positiveListener, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(positiveTextRes, positiveListener)
                .setNegativeButton(negativeTextRes, null)
                .show();
    }

    /**
     * Creates dialog with 1 option
     *
     * @param message          string resource id of message to show
     * @param positiveTextRes  string resource id of positive button text
     * @param positiveListener listener for positive button
     * @param context          context to show dialog in
     */
    public static void createAndShow(int message, int positiveTextRes, DialogInterface.OnClickListener positiveListener, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveTextRes, positiveListener)
                .show();
    }

    /**
     * Creates uncancelable dialog
     *
     * @param title            title to show
     * @param message          message to show
     * @param positiveTextRes  string resource id of positive button text
     * @param positiveListener listener for positive button
     * @param context          context to show dialog in
     */
    public static void createAndShowUncancelable(String title, String message, int positiveTextRes, DialogInterface.OnClickListener positiveListener, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveTextRes, positiveListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Creates uncancelable dialog
     *
     * @param message          string resource id of message to show
     * @param positiveTextRes  string resource id of positive button text
     * @param positiveListener listener for positive button
     * @param context          context to show dialog in
     */
    public static void createAndShowUncancelable(int message, int positiveTextRes, DialogInterface.OnClickListener positiveListener, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveTextRes, positiveListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Creates dialog with 1 option
     *
     * @param message          message to show
     * @param positiveTextRes  string resource id of positive button text
     * @param context          context to show dialog in
     */
    public static void createAndShow(String message, int positiveTextRes, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveTextRes, null)
                .show();
    }
}
