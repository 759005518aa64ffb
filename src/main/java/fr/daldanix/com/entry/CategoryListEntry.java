package fr.daldanix.com.entry;

import java.util.List;

public class CategoryListEntry {
    private int code;
    private List<CategoryEntry> data;

    public int getCode() {
        return code;
    }

    public List<CategoryEntry> getData() {
        return data;
    }

    public static class CategoryEntry {
        private String remark;
        private int total;//该分类共多少道题

        public String getRemark() {
            return remark;
        }

        public int getTotal() {
            return total;
        }
    }
}
