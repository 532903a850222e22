/*
 * Plain holder for price as a String and num as an int, which stay null and 0 until set.
 */
package com.selvolio.xunbao.bean;

/**
 * price: the prize; num: boxes this user opened today.
 */
public class OpenBoxResult {

    private String price;
    private int num;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
