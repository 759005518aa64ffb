/*
 * Robolectric tests of the question lists in MainActivity's tabs, plus a direct test of row
 * binding in the three question adapters. Helpers turn gestures into what the lists react to.
 * Scrolling to the footer and reporting an idle scroll loads the next page, and a touch drag down
 * from the top refreshes. A JVM-wide HTTP proxy pointing at a refused local port makes requests
 * fail. Answers are posted to the server before launch, and the tests check the category picker,
 * paging by ten rows, empty and failure states, and the answered, wrong and rank lists.
 */
package fr.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import fr.daldanix.com.entry.QuestionEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.recycleradapter.BHBaseViewHolder;
import fr.daldanix.com.ui.MainActivity;
import fr.daldanix.com.ui.adapter.AnsweredQuestionAdapter;
import fr.daldanix.com.ui.adapter.NotAnsweredQuestionAdapter;
import fr.daldanix.com.ui.adapter.WrongAnsweredAdapter;
import fr.daldanix.com.ui.answer.AnalysisActivity;
import fr.daldanix.com.ui.answer.AnswerActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 to 7: the not answered, answered, wrong and rank lists. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest extends AppTest {

    /**
     * The same "User" preferences file that MainActivityTest writes the category into; mode 0 is
     * MODE_PRIVATE.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
    }

    /** The rows of a list, less XRecyclerView's header and footer. */
    private static int rows(RecyclerView list) {
        // For example, an adapter count of 12 gives 10 rows. Questions sit at positions 1 to
        // rows(list), with the header at 0 and the footer at rows(list) + 1.
        return list.getAdapter().getItemCount() - 2;
    }

    private static void afterDelay() {
        // Advances the main looper's clock by one second and runs every message due by then,
        // including ones posted with a delay of up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls to the end of the list, which asks for its next page. */
    private static void loadMore(RecyclerView list) {
        // Position rows + 1 is the footer. The wait ensures the layout has reached the last
        // question before the idle state is reported. scrollToPosition jumps without passing
        // through scroll states, so the idle callback is called by hand.
        list.scrollToPosition(rows(list) + 1);
        waitFor(() -> ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager())
                .findLastVisibleItemPosition() >= rows(list));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        afterDelay();
    }

    /** Drags the top of the list down, which refreshes it. */
    private static void pullToRefresh(RecyclerView list) {
        // Idling first applies the jump to the top before any touch arrives. The gesture presses
        // at y 50, moves to y 400 and lifts there, a 350 pixel downward drag with events 10 ms
        // apart, and then a second of looper time is run.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 400, 0));
        afterDelay();
    }

    /** Sends the app's http requests to a closed port while offline, so they fail. */
    private static void offline(boolean offline) {
        // HttpURLConnection reads the http.proxyHost and http.proxyPort system properties for new
        // connections anywhere in the JVM, so such requests go to port 9 on the local host and are
        // refused. Callers clear the properties in finally blocks, so a failed assertion does not
        // leave later tests offline.
        if (offline) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static String stateRow(RecyclerView list) {
        // Waits until there is exactly one row and it is laid out at position 1, then reads that
        // row as a plain TextView, which is how the tests read the empty and failure messages.
        waitFor(() -> rows(list) == 1 && list.findViewHolderForLayoutPosition(1) != null);
        return ((TextView) list.findViewHolderForLayoutPosition(1).itemView).getText().toString();
    }

    @Test
    public void pickerChoosesCategoryKeepsItAndItemsOpenQuestions() throws Exception {
        signIn();
        MainActivity activity = launch(MainActivity.class);
        // No category is saved before launch, and the picker dialog is expected to appear. It must
        // hold six categories with 考研 last, close on a choice, and store both the category and its
        // question count of 11 under the key kanyan.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView categories = picker.findViewById(R.id.lv_category);
        assertEquals(6, categories.getAdapter().getCount());
        assertEquals("考研", categories.getAdapter().getItem(5));
        shadowOf(categories).performItemClick(5);
        assertFalse(picker.isShowing());
        assertEquals("考研", ((TextView) activity.findViewById(R.id.tv_category_title)).getText().toString());
        assertEquals("11道题", ((TextView) activity.findViewById(R.id.tv_question_total)).getText().toString());
        assertEquals("考研", user().getString("category", ""));
        assertEquals(11, user().getInt("kanyan", 0));
        RecyclerView list = activity.findViewById(R.id.not_answered_recyclerview);
        waitFor(() -> rows(list) == 10);
        // Position 1 is the first question after the header. It must open AnswerActivity with the
        // int extra from set to 1 and the string id set to 11.
        clickRow(list, 1);
        Intent answer = nextStarted(activity);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(1, answer.getIntExtra("from", 0));
        assertEquals("11", answer.getStringExtra("id"));

        // With 11 questions and pages of ten, loading more takes the list from 10 to 11 rows.
        // Choosing the same category again must reset it to 10, and a further load more must reach
        // 11 again, which shows that paging restarts after a choice.
        loadMore(list);
        waitFor(() -> rows(list) == 11);
        click(activity.findViewById(R.id.tv_category));
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_category)).performItemClick(5);
        waitFor(() -> rows(list) == 10);
        loadMore(list);
        waitFor(() -> rows(list) == 11);
    }

    @Test
    public void allCategoryPagesLoadMoreAndRefresh() throws Exception {
        signIn();
        // 全部 is stored directly instead of being chosen in the picker. One load more must take the
        // rows from 10 to 20, and a pull to refresh must bring them back to the first 10.
        user().edit().putString("category", "全部").commit();
        MainActivity activity = launch(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.not_answered_recyclerview);
        waitFor(() -> rows(list) == 10);
        loadMore(list);
        waitFor(() -> rows(list) == 20);

        pullToRefresh(list);
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void failedCategoriesShowTheErrorAndRefreshAsksAgain() throws Exception {
        signIn();
        // Going offline before launch makes the first requests fail. The list must show the
        // failure row, and the picker must open with no categories and close on back.
        offline(true);
        MainActivity activity = launch(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.not_answered_recyclerview);
        try {
            assertEquals("加载失败，下拉刷新重试", stateRow(list));
            click(activity.findViewById(R.id.tv_category));
            Dialog empty = ShadowDialog.getLatestDialog();
            assertEquals(0, ((ListView) empty.findViewById(R.id.lv_category)).getAdapter().getCount());
            empty.onBackPressed();
            assertFalse(empty.isShowing());
        } finally {
            offline(false);
        }
        // Back online, one pull to refresh must also reopen the picker with all six categories, so
        // the refresh repeats the category request as well as the list request.
        pullToRefresh(list);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ((ListView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.lv_category)).getAdapter().getCount() == 6);
    }

    @Test
    public void answeredWrongAndRankListsFollowTheAnswers() throws Exception {
        String phone = signIn();
        // Twelve answers are posted: questions 1 and 2 with A, and questions 12 to 21 with Z. The
        // answered list then spans two pages, 10 rows and then 12, and the wrong list is expected
        // to hold 11 rows.
        answer(phone, "1", "A");
        answer(phone, "2", "A");
        for (int id = 12; id <= 21; id++) {
            answer(phone, String.valueOf(id), "Z");
        }
        user().edit().putString("category", "TCF").commit();
        MainActivity activity = launch(MainActivity.class);

        click(activity.findViewById(R.id.main_already));
        RecyclerView answered = activity.findViewById(R.id.answered_recyclerview);
        waitFor(() -> rows(answered) == 10);
        clickRow(answered, 1);
        Intent analysis = nextStarted(activity);
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals("0", analysis.getStringExtra("from"));
        assertEquals("1", analysis.getStringExtra("id"));
        // This load more runs offline and is refused. The sleep gives the refused request time to
        // come back before the idle run handles its result, while the proxy is still set.
        offline(true);
        try {
            loadMore(answered);
            Thread.sleep(500); // the refused page answers
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            offline(false);
        }
        // Back online, a second load more must still add the last two rows, from 10 to 12, so the
        // failed attempt does not use up that page.
        loadMore(answered);
        waitFor(() -> rows(answered) == 12);

        click(activity.findViewById(R.id.main_wrong));
        RecyclerView wrong = activity.findViewById(R.id.wrong_answered_recyclerview);
        waitFor(() -> rows(wrong) == 11);
        // The first wrong row must open AnalysisActivity with from "1" and id "2", while the
        // answered list used from "0" and id "1".
        clickRow(wrong, 1);
        analysis = nextStarted(activity);
        assertEquals("1", analysis.getStringExtra("from"));
        assertEquals("2", analysis.getStringExtra("id"));

        click(activity.findViewById(R.id.main_me));
        RecyclerView rank = activity.findViewById(R.id.rank_recyclerview);
        // In rows 1 to 3, qian_san must be shown and the rank_order number hidden. Row 4 must show
        // its number, "4".
        waitFor(() -> rows(rank) >= 4);
        for (int row = 1; row <= 3; row++) {
            View item = rank.findViewHolderForLayoutPosition(row).itemView;
            assertTrue(shown(item.findViewById(R.id.qian_san)));
            assertFalse(shown(item.findViewById(R.id.rank_order)));
        }
        View fourth = rank.findViewHolderForLayoutPosition(4).itemView;
        assertEquals("4", ((TextView) fourth.findViewById(R.id.rank_order)).getText().toString());
        assertEquals("Claire", ((TextView) rank.findViewHolderForLayoutPosition(1).itemView
                .findViewById(R.id.rank_name)).getText().toString());
    }

    @Test
    public void emptyAndFailedListsShowTheirState() throws Exception {
        signIn();
        user().edit().putString("category", "TCF").commit();
        MainActivity activity = launch(MainActivity.class);
        // A new user has no wrong answers, so the wrong tab shows the empty row. The answered tab
        // is then opened offline, so its first load fails and shows the failure row.
        click(activity.findViewById(R.id.main_wrong));
        assertEquals("暂无数据", stateRow(activity.findViewById(R.id.wrong_answered_recyclerview)));

        offline(true);
        try {
            click(activity.findViewById(R.id.main_already));
            assertEquals("加载失败，下拉刷新重试", stateRow(activity.findViewById(R.id.answered_recyclerview)));
        } finally {
            offline(false);
        }
    }

    @Test
    public void reusedRowOfAQuestionWithoutRemarkShowsNoTag() {
        // Gson's fromJson reads leniently, accepting the single quotes and unquoted names.
        // Question 21 has the remark 考研, and question 22 has no remark field.
        List<QuestionEntry> questions = Arrays.asList(new Gson().fromJson("[{id:'21',title:'a',remark:'考研',"
                + "total:'0',ratio:'0%'},{id:'22',title:'b',total:'0',ratio:'0%'}]", QuestionEntry[].class));
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        for (BHBaseAdapter<QuestionEntry> adapter : Arrays.asList(new NotAnsweredQuestionAdapter(context, parent),
                new AnsweredQuestionAdapter(context, parent), new WrongAnsweredAdapter(context, parent))) {
            adapter.addData(questions);
            // In each adapter one holder is bound to row 0 and then reused for row 1. The tag must
            // read " 【考研】", leading space included, for the first, and be empty for the second, so
            // a question without a remark clears the text left by the previous bind.
            BHBaseViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, 0);
            assertEquals(" 【考研】", row.getTextView(R.id.tv_tag_french).getText().toString());
            adapter.onBindViewHolder(row, 1);
            assertEquals("", row.getTextView(R.id.tv_tag_french).getText().toString());
        }
    }
}
