/*
 * Holds a list of DataBean tiles and a list of carouselBean entries, beside status, message, total
 * and a String ts. Both nested types have a no-arg constructor and one that fills every field.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class MainItemBean {

    public int status;
    public String ts;
    public int total;
    public String message;
    public MetaBean meta;
    public List<DataBean> data;
    public List<carouselBean> carousel;

    public static class MetaBean {
    }

    public static class DataBean {
        public DataBean() {
        }

        public DataBean(String title, String imgUrl, Class clazz, int requestCode, int defaultImageResId) {
            this.title = title;
            this.imgUrl = imgUrl;
            this.clazz = clazz;
            this.requestCode = requestCode;
            this.defaultImageResId = defaultImageResId;
        }

        public String title;
        public String imgUrl;
        /**
         * Holds a raw Class object, so a tile can carry a type reference together with its request
         * code and default image resource id.
         */
        public Class clazz;
        public int requestCode;
        public int defaultImageResId;

    }

    public static class carouselBean {
        public carouselBean() {
        }

        public carouselBean(String title, String imgUrl, String messageUrl) {
            this.title = title;
            this.imgUrl = imgUrl;
            this.messageUrl = messageUrl;
        }

        public String title;
        public String imgUrl;
        public String messageUrl;
    }
}
