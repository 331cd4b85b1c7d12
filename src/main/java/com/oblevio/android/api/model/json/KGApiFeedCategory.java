/*
 * Describes a feed category by title, url, key and icon Drawable. It is built by hand through its
 * constructors, not parsed, since no field carries Key.
 */
package com.oblevio.android.api.model.json;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class KGApiFeedCategory implements Serializable {
    private String title;
    private String url;
    private String key;
    private Drawable icon;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public Drawable getDrawable() {
        return icon;
    }

    /**
     * Leaves every field null; of these, only the title can be set afterwards, through setTitle.
     */
    public KGApiFeedCategory() { }

    public KGApiFeedCategory(String title, String url, String key, Drawable icon) {
        this.title = title;
        this.url = url;
        this.key = key;
        this.icon = icon;
    }
}
