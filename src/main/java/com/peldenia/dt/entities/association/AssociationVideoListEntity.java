/*
 * The outer class has no fields of its own and serves as a container for VideoEntity, which
 * describes one video with an id, a name, a cover image link, a price and a watch count. Price and
 * watch count are strings, so any arithmetic on them needs parsing first.
 */
package com.peldenia.dt.entities.association;

/**
 * 联盟视频分类
 */
public class AssociationVideoListEntity {

    public static class VideoEntity {
        private String videoid;
        private String videoname;
        private String coverimgurl;
        private String price;
        private String watchnum;

        public String getVideoid() {
            return videoid;
        }

        public String getVideoname() {
            return videoname;
        }

        public String getCoverimgurl() {
            return coverimgurl;
        }

        public String getPrice() {
            return price;
        }

        public String getWatchnum() {
            return watchnum;
        }
    }
}
