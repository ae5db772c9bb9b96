package com.evrovex.fading.actionbar;

/**
 * A ScrollView, ListView, GridView or WebView with an OnScrollChanged
 * CallBack.
 */
public interface ObservableScrollable {
	
    /**
     * Implementers report scroll offsets through the single callback passed here.
     */
    public void setOnScrollChangedCallback(final OnScrollChangedCallback callback);
           
}
