/*
 * Shows the user's answered questions as a paged list, loaded from a remote endpoint into an
 * XRecyclerView. Pull-to-refresh and load-more both wait one second, set isRefresh and nextPage,
 * then call initData; initData reads those fields to build the URL. The response handler sets
 * canLoad and adds rows, and the next load-more checks canLoad. A refresh clears the adapter and
 * asks for the first page, while load-more appends the next page. Tapping a row opens
 * AnalysisActivity for that question.
 */
package fr.daldanix.com.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.tool.ToastTool;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fr.daldanix.com.R;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.QuestionEntry;
import fr.daldanix.com.entry.QuestionListEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.ui.adapter.AnsweredQuestionAdapter;
import fr.daldanix.com.ui.answer.AnalysisActivity;
import fr.daldanix.com.ui.login.RegisterActivity;

import java.util.List;

/**
 * 已答题目
 */

public class AlreadyAnsweredFragment extends Fragment {

    private View view;
    private XRecyclerView mXRecyclerView;
    private AnsweredQuestionAdapter mAnsweredQuestionAdapter;
    /**
     * Tells initData whether to clear the adapter and request the base URL (true) or append the
     * page given by nextPage (false); each listener callback sets it before calling initData.
     */
    private boolean isRefresh = true;
    /**
     * Stays false until a successful response brings at least one item, so a load-more before any
     * data arrives only shows the no-more footer.
     */
    private boolean canLoad = false;
    /**
     * Page number sent on load-more; refresh resets it to 1, so the first load-more after a
     * refresh increments it to 2 and requests "?page=2".
     */
    private int nextPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_already_answered, container, false);
        mXRecyclerView = view.findViewById(R.id.answered_recyclerview);
        // initView must run first because initData uses the adapter that initView creates.
        initView();
        initData();
        return view;
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);
        mXRecyclerView.setLoadingMoreProgressStyle(7);

        mAnsweredQuestionAdapter = new AnsweredQuestionAdapter(getActivity(), mXRecyclerView);
        mXRecyclerView.setAdapter(mAnsweredQuestionAdapter);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the list is reset to page 1 and reloaded from scratch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        nextPage = 1;
                        initData();
                        mXRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // canLoad reflects whether the last successful response returned any items.
                if (canLoad) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                            nextPage++;
                            initData();
                            mXRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When the last page came back empty, the footer switches to its
                            // no-more state instead of requesting another page.
                            mXRecyclerView.setNoMore(true);
                            mAnsweredQuestionAdapter.notifyDataSetChanged();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void initData() {
        String url;
        // A refresh sends no page parameter and drops the current rows so the response replaces
        // them; otherwise the new page is appended to what is shown.
        if (isRefresh) {
            url = "http://api.quizapp.example/fr/answered";
            mAnsweredQuestionAdapter.clearData();
        } else {
            url = "http://api.quizapp.example/fr/answered" + "?page=" + nextPage;
        }
        HttpUtils.with(getActivity())
                .post()
                .url(url)
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        // 200 means data is present; 209 sends the user to RegisterActivity with
                        // from set to "1"; any other code toasts the server message, or a fixed
                        // fallback when it is empty.
                        if (result.getCode() == 200) {
                            Log.e("QuestionListEntry", new Gson().toJson(result.getData()));
                            List<QuestionEntry> tempList = result.getData();
                            // An empty page marks the end of the list, so the next load-more only
                            // shows the no-more footer.
                            canLoad = tempList.size() > 0;
                            mAnsweredQuestionAdapter.addData(tempList);
                            // The empty view appears only when the adapter holds no rows after the
                            // append, e.g. a refresh whose first page is empty.
                            if (mAnsweredQuestionAdapter.getData().size() == 0) {
                                mAnsweredQuestionAdapter.setEmptyView();
                            }
                        } else if (result.getCode() == 209) {
                            ToastTool.toastByTag(getActivity(), "请重新登录");
                            startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from", "1"));
                        } else {
                            ToastTool.toastByTag(getActivity(), TextUtils.isEmpty(result.getMessage()) ? "数据错误" : result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        // The page did not load, so the next load-more asks for it again.
                        nextPage--;
                        mAnsweredQuestionAdapter.setErrorView();
                    }
                });
        // Rows open AnalysisActivity with from set to "0" and the tapped question's id.
        mAnsweredQuestionAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                // position is offset by one for the XRecyclerView header
                startActivity(new Intent(getActivity(), AnalysisActivity.class).putExtra("from", "0").putExtra("id", mAnsweredQuestionAdapter.getData().get(position-1).getId()));
            }
        });
    }
}
