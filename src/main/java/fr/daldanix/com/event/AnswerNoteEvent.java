/*
 * Carries answer statistics: the total count, rtotal, wtotal and a score. It arrives as
 * NoteEntry's data and is then posted on the EventBus.
 */
package fr.daldanix.com.event;

public class AnswerNoteEvent {
    private String total;//总答题数
    /**
     * total and rtotal are strings while wtotal and score are ints, so callers must convert before
     * doing arithmetic across them.
     */
    private String rtotal;

    private int wtotal;

    private int score;

    /**
     * Gson can build the object without this constructor and then set the fields straight from the
     * JSON.
     */
    public AnswerNoteEvent(String total, String rtotal, int wtotal, int score) {
        this.total = total;
        this.rtotal = rtotal;
        this.wtotal = wtotal;
        this.score = score;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRtotal() {
        return rtotal;
    }

    public void setRtotal(String rtotal) {
        this.rtotal = rtotal;
    }

    public int getWtotal() {
        return wtotal;
    }

    public void setWtotal(int wtotal) {
        this.wtotal = wtotal;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
