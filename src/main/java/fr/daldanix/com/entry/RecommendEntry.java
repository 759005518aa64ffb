/*
 * Reply listing recommended apps: a status code and, for each app, a display name, an icon
 * reference, its package name and an Android download address.
 */
package fr.daldanix.com.entry;

import java.util.List;

public class RecommendEntry {
    private int code;
    private List<RecommendBean> data;

    public int getCode() {
        return code;
    }

    public List<RecommendBean> getData() {
        return data;
    }

    public static class RecommendBean {
        private String name;
        private String icon;
        /**
         * pname is a package name, the form MarketTool.hasPackage and goToMarket take.
         */
        private String pname;//包名
        private String a_download;//安卓下载地址

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getPname() {
            return pname;
        }

        public String getA_download() {
            return a_download;
        }
    }
}
