/*
 * Wraps a list reply: an int code, a message string and the question rows in the order received.
 */
package fr.daldanix.com.entry;

import java.util.List;

public class QuestionListEntry {
    private int code;
    private String message;
    private List<QuestionEntry> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<QuestionEntry> getData() {
        return data;
    }
}
