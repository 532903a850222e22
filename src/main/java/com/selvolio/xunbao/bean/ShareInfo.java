/*
 * Holds the share_title and share_summary strings; the underscores carry into the accessor names,
 * such as getShare_title.
 */
package com.selvolio.xunbao.bean;

public class ShareInfo {

    private String share_title;
    private String share_summary;

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public void setShare_summary(String share_summary) {
        this.share_summary = share_summary;
    }
}
