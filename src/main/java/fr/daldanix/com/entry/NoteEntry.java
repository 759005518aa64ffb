/*
 * Reply wrapper that Gson fills for the answer statistics request: a status code and the
 * AnswerNoteEvent payload.
 */
package fr.daldanix.com.entry;

import fr.daldanix.com.event.AnswerNoteEvent;

public class NoteEntry {

    private int code;

    private AnswerNoteEvent data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public AnswerNoteEvent getData() {
        return data;
    }

    public void setData(AnswerNoteEvent data) {
        this.data = data;
    }
}
