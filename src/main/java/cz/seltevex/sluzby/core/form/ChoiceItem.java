/*
 * One selectable choice: k is the key that CheckBoxListFormItem submits, v the text that toString
 * shows, and color an optional extra.
 */
package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ChoiceItem implements Serializable {

    @Expose
    public String k;

    @Expose
    public String v;

    @Expose
    public String color;

    public ChoiceItem() {
    }

    /**
     * json object with:
     * "k":"10000284",
     * "v":"projekt Vysočina"
     */
    public ChoiceItem(JSONObject json) {
        try {
            // k and v are set only as a pair; if either is missing both stay null, while color is
            // read on its own.
            if (json.has("k") && json.has("v")) {
                this.k = json.getString("k");
                this.v = json.getString("v");
            }
            if (json.has("color")) {
                this.color = json.getString("color");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return this.v;
    }
}
