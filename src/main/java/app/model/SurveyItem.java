/*
 * Plain holder for one survey question as parsed from the server: identifiers, title, field type,
 * description and three lists of option texts, with no logic beyond storing and returning values.
 */
package app.model;

import java.util.ArrayList;

/**
 * One survey question with its field type and options.
 */
public class SurveyItem {
    private String id;
    private String surveyTitleId;
    private String questionTitle;
    /**
     * The field type stays the server's raw text; nothing here checks it against the option lists.
     */
    private String fieldType;
    private String description;
    /**
     * The option lists are stored by reference, so a caller that later edits its list changes what
     * this item returns.
     */
    private ArrayList<String> singleOptions;
    private ArrayList<String> multiOptions;
    private ArrayList<String> otherOptions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSurveyTitleId(String surveyTitleId) {
        this.surveyTitleId = surveyTitleId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getSingleOptions() {
        return singleOptions;
    }

    public void setSingleOptions(ArrayList<String> singleOptions) {
        this.singleOptions = singleOptions;
    }

    public ArrayList<String> getMultiOptions() {
        return multiOptions;
    }

    public void setMultiOptions(ArrayList<String> multiOptions) {
        this.multiOptions = multiOptions;
    }

    public void setOtherOptions(ArrayList<String> otherOptions) {
        this.otherOptions = otherOptions;
    }
}
