package com.cybevio.android.datatypes;

import java.util.ArrayList;

/**
 * One category of getCatDetails with its topics. expanded is only the list row's state and never
 * comes from the server.
 */
public class Category {
    String label;
    String backgroundimage;
    ArrayList<Topic> topics;
    boolean expanded;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBackgroundimage() {
        return backgroundimage;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
