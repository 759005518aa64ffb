/*
 * Membership offer reply: a status code and one VipBean.
 */
package fr.daldanix.com.entry;

import java.util.List;

public class VipEntry {
    private int code;
    private VipBean data;

    public int getCode() {
        return code;
    }

    public VipBean getData() {
        return data;
    }

    /**
     * Pairs a list of category entries with a list of plain note strings.
     */
    public static class VipBean {
        private List<CateBean> cate;
        private List<String> note;

        public List<CateBean> getCate() {
            return cate;
        }

        public List<String> getNote() {
            return note;
        }
    }
}
