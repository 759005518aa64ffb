/*
 * Holds one answer option, meaning its id and its text, plus a flag for whether the user has
 * chosen it.
 */
package fr.daldanix.com.entry;

public class OpinionEntry {
    private String opinion_id;//	答案选项id（选项排列）
    private String item_opinion;//	答案选项标题（选项内容）
    /**
     * Starts false and changes only through setSelect, so a freshly parsed option is never
     * selected.
     */
    private boolean isSelect;

    public String getOpinion_id() {
        return opinion_id;
    }

    public void setOpinion_id(String opinion_id) {
        this.opinion_id = opinion_id;
    }

    public String getItem_opinion() {
        return item_opinion;
    }

    public void setItem_opinion(String item_opinion) {
        this.item_opinion = item_opinion;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
