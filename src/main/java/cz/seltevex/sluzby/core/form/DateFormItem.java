package cz.seltevex.sluzby.core.form;

import android.widget.FrameLayout;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.utils.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormItem extends TextFormItem {
    @Expose
    private Date date;
    /**
     * One formatter per instance. The input for setValue must use this yyyy-MM-dd pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DateFormItem( FrameLayout textFrameLayout, boolean isRequired, String name) {
        super(textFrameLayout, isRequired, name);
    }

    /**
     * Text that fails to parse is logged, and the date and field text stay as they were. Null
     * leaves no date set.
     */
    public void setValue(String value){
        try {
            date  = value != null ? dateFormat.parse(value) : null;
            this.getEditText().setText(this.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void setDate(Date date) {
        this.date = date;
        this.getEditText().setText(this.toString());
    }
    @Override
    public String getValue() {
        // The picked date as yyyy-MM-dd, or "" while no date is set.
        return date != null ? dateFormat.format(date) : "";
    }

    /**
     * Text for display, formatted by DateHelper. It is empty while no date is set.
     */
    @Override
    public String toString() {
        return this.date != null ? DateHelper.dateFormat(this.date) : "";
    }
}
