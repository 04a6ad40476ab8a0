package com.cybevio.android.datatypes;

/**
 * A topic as the topic pickers use it: an EventTopics plus the slug that keys the selection maps
 * and value, 1 when the topic is selected and 0 when not. Gson fills it from getCatDetails.
 */
public class Topic extends EventTopics {
    String slug;
    int value;

    public Topic(String slug, String label) {
        this.slug = slug;
        this.label = label;
    }

    public String getSlug() {
        return slug;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
