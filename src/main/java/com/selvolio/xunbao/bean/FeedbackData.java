/*
 * Holds a list of feedback entries under info, each an InfoBean with id, content, reply and
 * createtime kept as strings.
 */
package com.selvolio.xunbao.bean;

import java.util.List;

public class FeedbackData {

    /**
     * Null until set rather than an empty list, so callers must check it before iterating.
     */
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public void setInfo(List<InfoBean> info) {
        this.info = info;
    }

    public static class InfoBean {

        /**
         * id and createtime are strings too, so any numeric or date handling is left to the
         * caller.
         */
        private String id;
        private String content;
        private String reply;
        private String createtime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
