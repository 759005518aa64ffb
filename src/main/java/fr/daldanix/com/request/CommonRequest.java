/*
 * Fetches answer statistics with a POST to the count endpoint. When the parsed reply carries code
 * 200, it posts the AnswerNoteEvent payload to the default EventBus for subscribers; other codes
 * and failures are dropped without notice.
 */
package fr.daldanix.com.request;

import android.content.Context;

import com.eltavel.library.http.HttpUtils;

import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.NoteEntry;

import org.greenrobot.eventbus.EventBus;

public class CommonRequest {



    /**
     * 获取答题统计
     */
    public static void getAnswerNotes(Context context){
        HttpUtils.with(context)
                .post()
                .url("https://api.quizapp.example/fr/count")
                .execute(new HttpCallBack<NoteEntry>() {
                    @Override
                    public void onSuccess(NoteEntry result) {
                        if (result.getCode() == 200){
                            EventBus.getDefault().post(result.getData());
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {

                    }
                });
    }

}
