/*
 * Static helpers that show a view when a value is non-empty and set it to GONE otherwise. They
 * return whether the view ended up visible. The Object overloads convert the value with toString
 * and delegate to the String versions. A null view is left untouched and gives false.
 */
package cz.seltevex.sluzby.core.utils;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/*
 UI Manipulation methods.

 These methods try to setup some default behavior of view for specific properties.
 */
public class UIM {

    public static final boolean isEmpty(String aString) {
        return (aString == null) || (aString.length() == 0);
    }

    public static final boolean isEmpty(Object aObject) {
        // An object whose toString is empty counts as empty.
        return (aObject == null) || (aObject.toString().length() == 0);
    }

    /**
     * aObject must be non-null, because toString is called before any empty check.
     */
    public static final boolean hideOnEmpty(View aView, Object aObject) {
        return hideOnEmpty(aView, aObject.toString());
    }

    public static final boolean hideOnEmpty(View aView, String aString) {
        // A null view changes nothing and reports false.
        if (aView == null)
            return false;

        if ((aString == null) || (aString.length() == 0)) {
            aView.setVisibility(View.GONE);
            return false;
        }

        aView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * As with hideOnEmpty, a null aObject fails on toString before the null-view check.
     */
    public static final boolean hideOnEmptyTextView(TextView aView, Object aObject) {
        return hideOnEmptyTextView(aView, aObject.toString());
    }

    public static final boolean hideOnEmptyTextView(TextView aView, String aString) {
        if (aView == null)
            return false;

        if ((aString == null) || (aString.length() == 0)) {
            aView.setVisibility(View.GONE);
            return false;
        }

        // The text is set only when it is non-empty, so a hidden view keeps whatever text it had
        // before.
        aView.setText(aString);
        aView.setVisibility(View.VISIBLE);
        return true;
    }

    public static final boolean hideOnEmptyTextView(TextView aView, Spanned aSpannedString) {
        if (aView == null)
            return false;

        // The Spanned overload keeps its styling, because setText receives the span itself rather
        // than a String.
        if ((aSpannedString == null) || (aSpannedString.length() == 0)) {
            aView.setVisibility(View.GONE);
            return false;
        }

        aView.setText(aSpannedString);
        aView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Unlike the other TextView helpers, this one sets the text even when it is null or empty, so
     * a hidden view does not keep old text. TextUtils.isEmpty treats both null and "" as empty.
     */
    public static final boolean hideOnEmptyViewWithText(TextView aView, String aString) {
        boolean result = !TextUtils.isEmpty(aString) && aView != null;
        if (aView != null) {
            aView.setVisibility(result ? View.VISIBLE : View.GONE);

            aView.setText(aString);
        }
        return result;
    }
}
