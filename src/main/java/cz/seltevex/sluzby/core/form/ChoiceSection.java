package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Choices of a sectional colour select that apply while visibility matches: {itemName: value}.
 */
public class ChoiceSection implements Serializable {

    @Expose
    public Object visibility;
    @Expose
    public ArrayList<ChoiceItem> choices;
}
