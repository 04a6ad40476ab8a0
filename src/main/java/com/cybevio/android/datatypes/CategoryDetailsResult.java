package com.cybevio.android.datatypes;

/**
 * Reply of getCatDetails: the same "data" list of Data groups that SetUserTopicsResult holds.
 * It is read by Gson, since JsonUtils has no parser registered for this class.
 */
public class CategoryDetailsResult extends SetUserTopicsResult {
}
