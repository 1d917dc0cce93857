package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.model.GroupedChoiceItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form as the server defines it: where and how it is submitted, and its items in groups.
 * FormBuilder turns it into a Form.
 */
public class FormDefinition {

    @Expose
    private String title;
    @Expose
    private String submitTitle;
    @Expose
    private String submitUrl;
    @Expose
    private String submitMethod;
    @Expose
    private String backUrl;
    @Expose
    private boolean hasNext;
    @Expose
    private boolean hasPrevious;
    /**
     * Names of the items whose values make the checksum, in order; "SECURE_KEY" stands for the
     * API key.
     */
    @Expose
    private List<String> checksumSequnce;
    @Expose
    private List<FormGroup> groups;

    public String getTitle() {
        return title;
    }

    public String getSubmitTitle() {
        return submitTitle;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public String getSubmitMethod() {
        return submitMethod;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }

    public List<String> getChecksumSequnce() {
        return checksumSequnce;
    }

    public List<FormGroup> getGroups() {
        return groups;
    }

    public static class FormGroup {
        @Expose
        public String title;
        @Expose
        public String footer;
        @Expose
        public List<FormItem> items;
    }

    /**
     * One item; type selects what FormBuilder makes of it. value is whatever Gson reads (String,
     * Double, Boolean, list or map); a file item keeps its FileResponseData there.
     */
    public static class FormItem {
        @Expose
        public String type;
        @Expose
        public String name;
        @Expose
        public String label;
        @Expose
        public String description;
        @Expose
        public Object value;
        @Expose
        public boolean isRequired;
        @Expose
        public Object visibility;
        @Expose
        public String visibilityType;
        @Expose
        public String autofill;
        @Expose
        public ArrayList<ChoiceItem> choices;
        @Expose
        public String choicesUrl;
        @Expose
        public String chooseTitle;
        @Expose
        public String thumbnailUrl;
        @Expose
        public String wysiwygUrl;
        @Expose
        public String mode;
        @Expose
        public boolean hasTitle;
        @Expose
        public String title;
        @Expose
        public String storageUrl;
        @Expose
        public int maxWidth;
        @Expose
        public int maxHeight;
        @Expose
        public String groupsUrl;
        @Expose
        public ArrayList<GroupedChoiceItemGroup> groups;
        @Expose
        public ArrayList<ChoiceSection> sections;
        @Expose
        public String webviewUrl;
        @Expose
        public ArrayList<String> suggestionTypes;
        @Expose
        public Map<String, String> webviewHandlers;

        @Override
        public String toString() {
            return type + " " + name;
        }
    }
}
