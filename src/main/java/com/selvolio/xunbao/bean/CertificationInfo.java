/*
 * Holds the certification details type, name, mobile and card, the same four fields User carries.
 * Nothing here checks them; each getter returns what was last set, or null and 0 before that.
 */
package com.selvolio.xunbao.bean;

public class CertificationInfo {

    private int type;
    private String name;
    private String mobile;
    private String card;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
