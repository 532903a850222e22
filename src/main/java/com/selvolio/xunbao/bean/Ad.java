/*
 * Plain holder for an ad's title and int typeid; they stay null and 0 until set.
 */
package com.selvolio.xunbao.bean;

public class Ad {

    private String title;
    private int typeid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }
}
