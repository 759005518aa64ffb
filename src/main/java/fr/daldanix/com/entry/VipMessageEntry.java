/*
 * Holds a status code and one payment record: pay time, amount paid, plan type and a note.
 */
package fr.daldanix.com.entry;

/**
 * 会员记录：code 200为会员
 */
public class VipMessageEntry {
    private int code;
    private VipNoteBean data;

    public int getCode() {
        return code;
    }

    public VipNoteBean getData() {
        return data;
    }

    public static class VipNoteBean {
        /**
         * The time is a string, so callers parse it with the pattern given before comparing or
         * formatting it.
         */
        private String pay_time;//yyyy-MM-dd HH:mm:ss
        private String paid;
        private String type;//B押金 Y年费 其它终身
        private String note;

        public String getPay_time() {
            return pay_time;
        }

        public String getPaid() {
            return paid;
        }

        public String getType() {
            return type;
        }

        public String getNote() {
            return note;
        }
    }
}
