/*
 * Tracks an int value and a collection of (i, j) cells. The cells sit in an ArrayList that addView
 * creates on first use and fills without duplicates. clearViews empties the list and getViewCount
 * reports its size, both treating a missing list as empty. getViewIndexes returns the list, or
 * null before the first addView.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.Logger;

import java.util.ArrayList;

public class SlugHolder {
    private final static String TAG = SlugHolder.class.getSimpleName();

    int value;

    /**
     * Stays null until the first addView call; clearViews empties it but keeps the same list
     * object.
     */
    private ArrayList<Cell>viewIndexes;

    public void clearViews() {
        if(viewIndexes !=null)
            viewIndexes.clear();
    }

    public int getViewCount() {
        return viewIndexes == null ? 0 : viewIndexes.size();
    }

    /**
     * Each call logs the pair, even when it turns out to be a duplicate. contains checks for
     * duplicates through Cell.equals in a linear scan, so adding n distinct cells costs on the
     * order of n squared comparisons in total.
     */
    public void addView(int i, int count) {
        Cell cell = new Cell();
        cell.i = i;
        cell.j = count;
        Logger.log(TAG, "Adding view at " + i + "," + count);
        if(viewIndexes == null)
            viewIndexes = new ArrayList<Cell>();
        if(!viewIndexes.contains(cell)) {
            viewIndexes.add(cell);
        }
    }

    public void setValue(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }

    private ArrayList<Topic> topicsList;

    public ArrayList<Topic> getTopicList() {
        return topicsList;
    }

    /**
     * A non-static inner class, so a Cell can only be created through a SlugHolder instance;
     * equals ignores that enclosing instance.
     */
    public class  Cell {
        public int i;
        public int j;

        @Override
        public String toString() {
            return "i" + i + ",j" + j;
        }

        // Cells with the same position are equal, so addView skips duplicates
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Cell)) {
                return false;
            }
            Cell cell = (Cell) other;
            return i == cell.i && j == cell.j;
        }

        /**
         * Matches equals, since equal cells give equal hashes. For example, cell (1, 2) hashes to
         * 31*1+2 = 33, and so does (0, 33). Such collisions are allowed because equals still tells
         * the cells apart.
         */
        @Override
        public int hashCode() {
            return 31 * i + j;
        }
    }

    /**
     * Returns the live list, or null before any addView.
     */
    public ArrayList<Cell> getViewIndexes() {
        return viewIndexes;
    }
}
