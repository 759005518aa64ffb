/*
 * Robolectric tests for the answer screen and the analysis screen, run against questions on the
 * fake server by id. AnswerActivity is opened with from 1 and an id, or with no id for a random
 * question; AnalysisActivity takes from "0" for answered and "1" for wrong questions. Helpers wait
 * for the question number label, or an error or VIP view, before asserting, since each question
 * loads asynchronously, and the server is queried afterwards to confirm recorded answers.
 */
package fr.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.daldanix.com.ui.answer.AnalysisActivity;
import fr.daldanix.com.ui.answer.AnswerActivity;
import fr.daldanix.com.ui.mine.VipActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 8 and 9: answering a question, and the analysis of answered and wrong ones. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest extends AppTest {

    private AnswerActivity question(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
                .putExtra("from", 1).putExtra("id", id);
        AnswerActivity activity = launch(AnswerActivity.class, intent);
        // Returns once a question number is shown or the membership block appears, so member-only
        // ids do not stall here.
        waitFor(() -> text(activity, R.id.not_question_number).length() > 0
                || shown(activity.findViewById(R.id.is_not_vip_layout)));
        return activity;
    }

    private AnalysisActivity analysis(String from, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisActivity.class)
                .putExtra("from", from).putExtra("id", id);
        AnalysisActivity activity = launch(AnalysisActivity.class, intent);
        // Same wait, with the error page as the other possible outcome.
        waitFor(() -> text(activity, R.id.not_question_number).length() > 0 || shown(activity.findViewById(R.id.error_pager)));
        return activity;
    }

    private static void commit(Activity activity) throws Exception {
        clickLater(activity.findViewById(R.id.answer_commit));
    }

    /** Taps a button that loads another question and waits until that question shows. */
    private static void goTo(Activity activity, int button, String number) {
        click(activity.findViewById(button));
        waitFor(() -> number.equals(text(activity, R.id.not_question_number)));
    }

    /** Taps the play icon once and waits for the seek bar to move from the start. */
    private static void playOnFirstTap(AnswerActivity activity) throws Exception {
        SeekBar seekBar = activity.findViewById(R.id.play_seekbar);
        // Resetting progress to 0 lets the loop below detect movement caused by this tap alone.
        seekBar.setProgress(0);
        click(activity.findViewById(R.id.voice_play));
        // Up to 10 s of real time: each step idles the main looper 500 ms of virtual time and
        // sleeps 50 ms of real time, so the player's background thread can advance the bar.
        long end = System.currentTimeMillis() + 10000;
        while (seekBar.getProgress() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(seekBar.getProgress() > 0);
    }

    @Test
    public void optionQuestionIsCommittedRecordedAndNavigated() throws Exception {
        String phone = signIn();
        AnswerActivity activity = question("1");
        assertEquals("#1", text(activity, R.id.not_question_number));
        assertEquals("A、 suis", text(activity, R.id.answer_a));
        assertTrue(shown(activity.findViewById(R.id.group_radio)));
        assertFalse(shown(activity.findViewById(R.id.input_question_edit)));
        assertFalse(shown(activity.findViewById(R.id.preview_answer_question)));

        commit(activity);
        // With no choice selected the commit is refused with a toast.
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        click(activity.findViewById(R.id.answer_b));
        assertEquals("B", text(activity, R.id.answer_choice));
        // B is wrong here because A is correct, so the analysis shows both and the question joins
        // the wrong list on the server.
        commit(activity);
        waitFor(() -> shown(activity.findViewById(R.id.item_analysis_root)));
        assertEquals("B", text(activity, R.id.my_answer));
        assertEquals("A", text(activity, R.id.correct_answer));
        // Once answered, the commit area hides.
        assertFalse(shown(activity.findViewById(R.id.answer_commit_layout)));
        assertTrue(post("fr/wrong", "token=" + phone + ".test").contains("\"id\":\"1\""));

        goTo(activity, R.id.next_answer_question, "#2");
        assertTrue(shown(activity.findViewById(R.id.answer_commit_layout)));
        // Moving on must clear the previous choice label.
        assertEquals("", text(activity, R.id.answer_choice));
        // The same toast text was shown before, so the reset makes the next assertion see only
        // this commit's toast.
        ShadowToast.reset();
        commit(activity);
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        goTo(activity, R.id.preview_answer_question, "#1");
        // Going back to an answered question shows its analysis, not the commit area.
        assertTrue(shown(activity.findViewById(R.id.item_analysis_root)));
    }

    @Test
    public void textQuestionIsAnsweredInTheField() throws Exception {
        signIn();
        AnswerActivity activity = question("5");
        assertTrue(shown(activity.findViewById(R.id.input_question_edit)));
        assertFalse(shown(activity.findViewById(R.id.group_radio)));
        // Question 5 labels its answer as a reference answer and question 6 as the correct one;
        // only the two labels are checked.
        assertEquals("参考答案", text(activity, R.id.tv_answer_type));
        ((EditText) activity.findViewById(R.id.input_question_edit)).setText(" 谢谢 ");
        // The typed answer has surrounding spaces, the shown answer has none, and it is judged
        // correct.
        commit(activity);
        waitFor(() -> shown(activity.findViewById(R.id.item_analysis_root)));
        assertEquals("谢谢", text(activity, R.id.my_answer));
        assertEquals(R.mipmap.icon_correct, shadowOf(((android.widget.ImageView) activity
                .findViewById(R.id.analysis_error_or_correct)).getDrawable()).getCreatedFromResId());
        goTo(activity, R.id.next_answer_question, "#6");
        assertEquals("正确答案", text(activity, R.id.tv_answer_type));
    }

    @Test
    public void audioQuestionPlaysAgainOnFirstTapAfterLeavingIt() throws Exception {
        signIn();
        // Registers a 10000 ms clip with no preparation delay for the audio source, so the shadow
        // player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.tiku.example/audio/3.wav"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        AnswerActivity activity = question("3");
        assertTrue(shown(activity.findViewById(R.id.listener_layout)));
        playOnFirstTap(activity);
        // The tap is not waited for, so the drag end below arrives while the next question loads.
        click(activity.findViewById(R.id.next_answer_question));
        SeekBar seekBar = activity.findViewById(R.id.play_seekbar);
        // a drag that ends after leaving the question, whose player is released
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> "#4".equals(text(activity, R.id.not_question_number)));
        Thread.sleep(200); // the old player's polling thread ends at its next 100 ms tick
        goTo(activity, R.id.preview_answer_question, "#3");
        // Returning to the audio question must start playback on the first tap again.
        playOnFirstTap(activity);
    }

    @Test
    public void questionWithoutRemarkShowsNoTagAfterOneWithRemark() throws Exception {
        String phone = signIn();
        AnswerActivity activity = question("21");
        assertEquals(" 【考研】", text(activity, R.id.tv_tag_french));
        goTo(activity, R.id.next_answer_question, "#22");
        // An empty tag here shows that the previous question's remark is cleared rather than kept.
        assertEquals("", text(activity, R.id.tv_tag_french));

        // Both are answered so the analysis screen can step from 21 to 22.
        answer(phone, "21", "B");
        answer(phone, "22", "B");
        AnalysisActivity analysis = analysis("0", "21");
        assertEquals(" 【考研】", text(analysis, R.id.tv_tag_french));
        goTo(analysis, R.id.next_question, "#22");
        assertEquals("", text(analysis, R.id.tv_tag_french));
    }

    @Test
    public void memberQuestionShowsVipPromptToUnpaidUser() throws Exception {
        signIn();
        AnswerActivity activity = question("7");
        assertTrue(shown(activity.findViewById(R.id.is_not_vip_layout)));
        // Question 7 needs membership: the content scroll view hides, and the prompt's pay button
        // opens VipActivity and finishes this screen.
        assertFalse(shown(activity.findViewById(R.id.parent_scroll_view)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.all_vip_to_pay));
        assertEquals(VipActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void randomQuestionIsShown() throws Exception {
        signIn();
        // No id extra: the screen fetches a random question, and either a number or the VIP block
        // counts as success.
        AnswerActivity activity = launch(AnswerActivity.class);
        waitFor(() -> text(activity, R.id.not_question_number).startsWith("#")
                || shown(activity.findViewById(R.id.is_not_vip_layout)));
    }

    @Test
    public void analysisShowsAnsweredAndWrongQuestions() throws Exception {
        String phone = signIn();
        answer(phone, "1", "A");
        answer(phone, "2", "A");
        AnalysisActivity answered = analysis("0", "1");
        assertEquals("已答题解析", text(answered, R.id.title_center));
        assertEquals("A", text(answered, R.id.my_answer));
        assertTrue(shown(answered.findViewById(R.id.next_question)));
        goTo(answered, R.id.next_question, "#2");

        // from "1" opens the wrong-answer list; A was the wrong answer to question 2, whose
        // correct answer is B, and this list hides the next button.
        AnalysisActivity wrong = analysis("1", "2");
        assertEquals("错题集解析", text(wrong, R.id.title_center));
        assertEquals("A", text(wrong, R.id.my_answer));
        assertEquals("B", text(wrong, R.id.correct_answer));
        assertFalse(shown(wrong.findViewById(R.id.next_question)));
    }

    @Test
    public void memberOnlyAnalysisShowsErrorPageAndRefreshRetriesThatQuestion() throws Exception {
        String phone = signIn();
        // Becomes a type B member, answers 7 while allowed, then posts a refund, so the analysis
        // of 7 is refused.
        makeMember(phone, "B");
        answer(phone, "1", "A");
        answer(phone, "7", "B");
        post("fr/refund", "token=" + phone + ".test");
        AnalysisActivity activity = analysis("0", "1");
        // Next from question 1 leads to question 7, which now fails and shows the error page.
        click(activity.findViewById(R.id.next_question));
        waitFor(() -> shown(activity.findViewById(R.id.error_pager)));
        assertFalse(shown(activity.findViewById(R.id.sc_one)));
        // After becoming a type L member, refresh must retry question 7, not question 1.
        makeMember(phone, "L");
        goTo(activity, R.id.tv_refresh, "#7");
        assertTrue(shown(activity.findViewById(R.id.sc_one)));
        assertFalse(shown(activity.findViewById(R.id.error_pager)));
    }
}
