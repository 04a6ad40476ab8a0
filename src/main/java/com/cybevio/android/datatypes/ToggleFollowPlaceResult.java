package com.cybevio.android.datatypes;

/**
 * The toggleFollowEntity reply as the detail screens read it. JsonUtils parses only the exact
 * ToggleFollowEntityResult by hand, so this one is read by Gson and also gets "data" (with the
 * new following value).
 */
public class ToggleFollowPlaceResult extends ToggleFollowEntityResult {
}
