package com.cybevio.android.datatypes;

/**
 * A chip of CollectionPicker, which shows Topics.
 */
public class Item extends Topic {

    public Item(String slug, String label) {
        super(slug, label);
    }
}
