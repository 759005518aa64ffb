/*
 * One row of a question list: id, title, remark, answer count and correct rate as strings, plus an
 * int outcome for the current user.
 */
package fr.daldanix.com.entry;

/**
 * 题目列表的一项
 */
public class QuestionEntry {
    private String id;
    private String title;
    private String remark;
    private String total;//回答人数
    private String ratio;//正确率
    /**
     * Uses the same int coding as QuestionBean.result.
     */
    private int result;//-1未答 0错 1对

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getTotal() {
        return total;
    }

    public String getRatio() {
        return ratio;
    }

    public int getResult() {
        return result;
    }
}
