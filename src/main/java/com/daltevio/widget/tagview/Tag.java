package com.daltevio.widget.tagview;

import java.io.Serializable;

/**
 * One chip of a TagListView. Tags travel between screens inside the "tagsSel" extra, so the class
 * is Serializable.
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private boolean checked;
    /**
     * Despite the name, callers store a colour value (Color.rgb) here, not a resource id.
     */
    private int textColorResId;
    private int backgroundResId;
    /**
     * 0 means no left icon.
     */
    private int leftDrawableResId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getTextColorResId() {
        return textColorResId;
    }

    public void setTextColorResId(int textColorResId) {
        this.textColorResId = textColorResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }
}
