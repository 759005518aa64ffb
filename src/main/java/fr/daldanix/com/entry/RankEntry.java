/*
 * Ranking reply: a status code and a list of per-user rows with name, avatar, a VIP flag, answer
 * count and score.
 */
package fr.daldanix.com.entry;

import java.util.List;

public class RankEntry {
    private int code;
    private List<RankBean> data;

    public int getCode() {
        return code;
    }

    public List<RankBean> getData() {
        return data;
    }

    public static class RankBean {
        private String username;
        private String avatar;
        /**
         * isVip is an int flag, not a boolean; score is a String, like total.
         */
        private int isVip;
        private String total;//答题数
        private String score;

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getIsVip() {
            return isVip;
        }

        public String getTotal() {
            return total;
        }

        public String getScore() {
            return score;
        }
    }
}
