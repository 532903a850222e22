/*
 * Holds a list of ResultBean entries under result, each with name, price and createtime kept as
 * strings.
 */
package com.selvolio.xunbao.bean;

import java.util.List;

public class WithDrawRecord {

    /**
     * Null until set, not an empty list.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private String name;
        /**
         * A string, so sums or comparisons need parsing first.
         */
        private String price;
        private String createtime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
