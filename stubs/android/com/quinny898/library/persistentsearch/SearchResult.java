/*
 * Stand-in for the persistent search box library, which no registry serves: a suggestion row of
 * SearchBox, with only what this app calls.
 */
package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

public class SearchResult {
    public String title;
    public Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
}
