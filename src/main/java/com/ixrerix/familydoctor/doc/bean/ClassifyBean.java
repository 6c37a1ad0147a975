/*
 * Models a reply with two lists: data entries with image, date, title and link, and carousel
 * entries with the same fields except date.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class ClassifyBean {

    public MetaBean meta;
    public String message;
    public int total;
    public int status;
    public String ts;
    public List<DataBean> data;
    public List<carouselBean> carousel;

    public static class MetaBean {
    }

    public static class DataBean {

        public String imgUrl;
        /**
         * date is a long, unlike the String ts of the envelope.
         */
        public long date;
        public String title;
        public String messageUrl;
    }

    public static class carouselBean {

        public String imgUrl;
        public String title;
        public String messageUrl;
    }
}
