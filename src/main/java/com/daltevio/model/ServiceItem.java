/*
 * Plain holder for one row of a list that mixes title rows (TYPE_TITLE) and content rows
 * (TYPE_CONTENT). Each row carries its text and, optionally, the index of a title, and every field
 * can be changed through its setter.
 */
package com.daltevio.model;

public class ServiceItem {
    public final static int TYPE_TITLE = 0;
    public final static int TYPE_CONTENT = 1;

    private int type;
    private int titleIndex;
    private String text;

    public ServiceItem(int type, int titleIndex, String text) {
        this.type = type;
        this.titleIndex = titleIndex;
        this.text = text;
    }

    /**
     * Leaves titleIndex at the int default 0, so a row built here cannot be told apart from one
     * given title index 0.
     */
    public ServiceItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTitleIndex() {
        return titleIndex;
    }

    public void setTitleIndex(int titleIndex) {
        this.titleIndex = titleIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
