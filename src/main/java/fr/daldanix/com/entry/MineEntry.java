package fr.daldanix.com.entry;

public class MineEntry {
    private int code;
    private MineBean data;

    public int getCode() {
        return code;
    }

    public MineBean getData() {
        return data;
    }

    public static class MineBean {
        private String id;
        private String username;
        private String avatar;
        private String number;//用户编号

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNumber() {
            return number;
        }
    }
}
