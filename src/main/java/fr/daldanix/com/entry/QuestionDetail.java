/*
 * Models the reply for a single question: an int status code plus one QuestionBean holding the
 * prompt, four choice texts, an audio reference, the correct and the user's answers, an
 * explanation, the outcome, answer statistics and the ids of the previous and next questions. It
 * has only getters and no setters or constructors, so whatever fills it writes the private fields
 * directly, and callers only read it afterwards.
 */
package fr.daldanix.com.entry;

/**
 * 题目详情；code 202表示需要会员
 */
public class QuestionDetail {
    private int code;
    private QuestionBean data;

    public int getCode() {
        return code;
    }

    public QuestionBean getData() {
        return data;
    }

    public static class QuestionBean {
        private String id;
        private String remark;
        private String title;
        /**
         * type is a String, so it is compared as text, for example "1", not as a number.
         */
        private String type;//1选择 3听力 其它填写
        private String audio;
        private String choice_a;
        private String choice_b;
        private String choice_c;
        private String choice_d;
        private String answer;//正确答案
        private String answered;//我的答案
        private String note;//解析
        /**
         * result is an int, unlike most fields here, so its codes compare numerically.
         */
        private int result;//-1未答 0错 1对
        private String total;
        private String ratio;
        /**
         * rtotal is a String while wtotal is an int, so the two counts are read differently.
         */
        private String rtotal;
        private int wtotal;
        private String pid;//上一题id
        private String nid;//下一题id

        public String getId() {
            return id;
        }

        public String getRemark() {
            return remark;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getAudio() {
            return audio;
        }

        public String getChoice_a() {
            return choice_a;
        }

        public String getChoice_b() {
            return choice_b;
        }

        public String getChoice_c() {
            return choice_c;
        }

        public String getChoice_d() {
            return choice_d;
        }

        public String getAnswer() {
            return answer;
        }

        public String getAnswered() {
            return answered;
        }

        public String getNote() {
            return note;
        }

        public int getResult() {
            return result;
        }

        public String getTotal() {
            return total;
        }

        public String getRatio() {
            return ratio;
        }

        public String getRtotal() {
            return rtotal;
        }

        public int getWtotal() {
            return wtotal;
        }

        public String getPid() {
            return pid;
        }

        public String getNid() {
            return nid;
        }
    }
}
