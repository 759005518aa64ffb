package fr.daldanix.com.entry;

/**
 * 修改头像、昵称的返回，data为新的头像地址或昵称
 */
public class AmendEntry {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
