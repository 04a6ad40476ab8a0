package com.cybevio.android.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout manager of the message list; RecyclerView's scrollToPosition and
 * smoothScrollToPosition go through it.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    public ScrollingLinearLayoutManager(Context context) {
        super(context);
    }
}
