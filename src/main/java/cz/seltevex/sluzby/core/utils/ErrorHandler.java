/*
 * Turns a request's response code into feedback for the user. When the given view contains a
 * TextView with id android.R.id.empty, displayError puts a message matched to the code into that
 * view. Otherwise it ignores the code and shows the RestError's message in a simple dialog. A 403
 * also opens a dialog that cannot be cancelled, whose button opens the store listing. The
 * constants name the codes the switch matches; the negative values stand for connection failures,
 * not HTTP statuses.
 */
package cz.seltevex.sluzby.core.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.ws.Exceptions.RestError;
import cz.msebera.android.httpclient.HttpStatus;

/**
 * Error handler
 */
public class ErrorHandler {

    /**
     * displayError has no case for 0, so this code ends up with a visible but blank empty view.
     */
    public static final int RESPONSE_STATUS_TOO_MANY_RESULTS = 0;


    /**
     * Gets the same no-connection message as -1, which the switch matches as a literal value.
     */
    public static final int RESPONSE_STATUS_NO_INTERNET = -2;
    public static final int RESPONSE_STATUS_UNPROCESSABLE_ENTITY = 422;
    public static final int RESPONSE_STATUS_OLD_APP = 403;
    public static final int RESPONSE_STATUS_NOT_ALLOWED = 405;
    public static final int RESPONSE_STATUS_TIMEOUT = 408;
    public static final int RESPONSE_STATUS_NOT_FOUND = 404;
    public static final int RESPONSE_STATUS_INTERNAL_SERVER_ERROR = 500;
    public static final int RESPONSE_STATUS_UNAUTHORIZED = 401;
    public static final int RESPONSE_STATUS_SERVICE_UNAVAILABLE = 503;

    /**
     * Handle error which occurred during request
     *
     * @param view         view containing empty textview to set text
     * @param responseCode response code of performed request
     * @param error        rest error containing message to show
     * @param context      context used for strings and dialogs
     */
    public static void displayError(View view, int responseCode, RestError error, Context context) {
        // Whether this view exists decides between showing text in the view and showing a dialog.
        TextView emptyTextview = (TextView) view.findViewById(android.R.id.empty);
        if (emptyTextview != null) {
            // Starts empty, so 201, 204 and any code without a case leave the view showing no
            // text.
            String errorMessage = "";
            switch (responseCode) {
                case -1:
                case RESPONSE_STATUS_NO_INTERNET:
                    errorMessage = context.getString(R.string.error_no_connection);
                    break;
                // A 200 means the request worked but found nothing, so the empty-history text is
                // shown.
                case HttpStatus.SC_OK:
                    errorMessage = context.getString(R.string.empty_search_history);
                    break;
                case HttpStatus.SC_CREATED:
                case HttpStatus.SC_NO_CONTENT:
                    break;
                // 304 shows the same unauthorized message as 401.
                case HttpStatus.SC_NOT_MODIFIED:
                case RESPONSE_STATUS_UNAUTHORIZED:
                    errorMessage = context.getString(R.string.error_unauthorized);
                    break;
                case RESPONSE_STATUS_UNPROCESSABLE_ENTITY:
                    errorMessage = context.getString(R.string.error_unprocessable_entity);
                    break;
                case RESPONSE_STATUS_NOT_FOUND:
                    errorMessage = context.getString(R.string.error_not_found);
                    break;
                case RESPONSE_STATUS_TIMEOUT:
                    errorMessage = context.getString(R.string.error_timeout);
                    break;
                case RESPONSE_STATUS_INTERNAL_SERVER_ERROR:
                    errorMessage = context.getString(R.string.error_internal_server_error);
                    break;
                // The message stays empty here, so the blank empty view becomes visible behind the
                // dialog.
                case RESPONSE_STATUS_OLD_APP:
                    ErrorDialogBuilder.createAndShowUncancelable(R.string.error_old_app, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cz.seltevex.sluzbycz"));
                            context.startActivity(i);
                        }
                    }, context);
                    break;
                case RESPONSE_STATUS_NOT_ALLOWED:
                    errorMessage = context.getString(R.string.error_not_allowed);
                    break;
                case RESPONSE_STATUS_SERVICE_UNAVAILABLE:
                    errorMessage = context.getString(R.string.error_service_unavailable);
                    break;
            }
            // This runs for every code, including ones that leave the text blank.
            emptyTextview.setVisibility(View.VISIBLE);
            emptyTextview.setText(errorMessage);
        } else {
            // error is used only on this branch, so it may be null only when the view holds the
            // empty TextView.
            ErrorDialogBuilder.createAndShow(error.getMessage(), android.R.string.yes, context);
        }
    }
}
