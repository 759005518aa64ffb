package fr.daldanix.com.entry;

/**
 * VIP套餐
 */
public class CateBean {
    private String title;
    private String price;
    private String oldPrice;
    private String other;
    private String type;
    private boolean isSelect;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getOther() {
        return other;
    }

    public String getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
