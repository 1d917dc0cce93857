package cz.seltevex.sluzby.core.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog fragment
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static String DATE_LONG_DATE = "DATE_LONG_DATE";
    public static String FORM_ITEM_NAME_TAG = "FORM_ITEM_TAG";

    private NoticeDateDialogListener mListener;
    private String formItemName;

    public void setListener(NoticeDateDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date passed in arguments as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Arguments must be set before the dialog is shown. The date is a millisecond timestamp,
        // and a missing value reads as 0, the start of the epoch.
        c.setTime(new Date(getArguments().getLong(DATE_LONG_DATE)));
        formItemName = getArguments().getString(FORM_ITEM_NAME_TAG);

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so January is 0. The month
        // reaches the listener unchanged, still zero-based.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The listener is kept in a plain field, not in the arguments. A dialog recreated after a
        // configuration change has none, and answers the fragment that shows it.
        if (mListener == null) mListener = (NoticeDateDialogListener) getParentFragment();
        mListener.onDateSet(formItemName, year, month, day);
    }

    /**
     * fieldTag is the FORM_ITEM_NAME_TAG argument, and month is zero-based.
     */
    public interface NoticeDateDialogListener {
        public void onDateSet(String fieldTag, int year, int month, int day);
    }
}
