/*
 * Holds one record: time and price as strings, an int number, and a list of ValueBean entries
 * under value.
 */
package com.selvolio.xunbao.bean;

import java.util.List;

public class Record {

    private String time;
    private String price;
    private int number;
    /**
     * Null until set rather than an empty list, so check it before iterating.
     */
    private List<ValueBean> value;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<ValueBean> getValue() {
        return value;
    }

    public void setValue(List<ValueBean> value) {
        this.value = value;
    }

    /**
     * runtime in seconds, amp in metres.
     */
    public static class ValueBean {

        /**
         * Each entry pairs a userid and nickname with isfree as an int, and pay, price, runtime
         * and amp as strings, so runtime and amp must be parsed before any arithmetic.
         */
        private int userid;
        private String nickname;
        /**
         * Kept exactly as received; nothing here limits its values.
         */
        private int isfree;
        private String pay;
        /**
         * Separate from Record.price; the two are read and set independently.
         */
        private String price;
        private String runtime;
        private String amp;

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getIsfree() {
            return isfree;
        }

        public void setIsfree(int isfree) {
            this.isfree = isfree;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getRuntime() {
            return runtime;
        }

        public void setRuntime(String runtime) {
            this.runtime = runtime;
        }

        public String getAmp() {
            return amp;
        }

        public void setAmp(String amp) {
            this.amp = amp;
        }
    }
}
