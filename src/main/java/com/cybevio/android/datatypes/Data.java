package com.cybevio.android.datatypes;

/**
 * A group of categories ("cats") under a label, as listed in the "data" of getCatDetails and
 * setUserTopics.
 */
public class Data {
    String label;
    Category[] cats;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Category[] getCats() {
        return cats;
    }

    public void setCats(Category[] cats) {
        this.cats = cats;
    }
}
