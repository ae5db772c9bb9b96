package com.evrovex.fading.actionbar;

/** 
 * A callback interface that all activities containing a ObservableScrollable
 * (like ScrollView, ListView, GridView, WebView) must 
 * implement.
 */
public interface OnScrollChangedCallback {
	
    /**
     * Called with the scroll position of the ObservableScrollable
     * (i.e. ScrollView, ListView, GridView, WebView).
     */
    public void onScroll(int l, int t);

}
