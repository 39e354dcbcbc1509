/*
 * Callback that receives a ScrollView's new and previous scroll offsets.
 */
package com.callario.cooktasty;

import android.widget.ScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
