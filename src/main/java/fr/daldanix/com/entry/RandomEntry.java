/*
 * Reply carrying a status code and one question id as a string.
 */
package fr.daldanix.com.entry;

/**
 * 随机题目，data为题目id
 */
public class RandomEntry {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
