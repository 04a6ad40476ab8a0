/*
 * Pairs a list position with an offset as two public int fields, with no accessors or logic.
 */
package com.cybevio.android.datatypes;

public class ScrollOffset {
    public int pos;
    public int offset;
}
