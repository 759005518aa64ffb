/*
 * Shows the user's wrongly answered questions in a pull-to-refresh list loaded from the server.
 * onCreateView inflates the layout, initView sets up the list, its adapter and its listeners, and
 * initData posts the request and fills the adapter. initView must run first, because the response
 * callback writes into the adapter that initView creates. A pull-to-refresh calls initData again
 * after a one-second delay, and tapping a row opens AnalysisActivity for that question. A 209
 * reply opens RegisterActivity with from set to "1", so after a successful sign-up that screen
 * finishes back here instead of restarting the app.
 */
package fr.daldanix.com.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.tool.ToastTool;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fr.daldanix.com.R;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.QuestionEntry;
import fr.daldanix.com.entry.QuestionListEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.ui.adapter.WrongAnsweredAdapter;
import fr.daldanix.com.ui.answer.AnalysisActivity;
import fr.daldanix.com.ui.login.RegisterActivity;

import java.util.List;

/**
 * 错题列表
 */
public class WrongAnsweredFragment extends Fragment{

    /**
     * Created in initView; the click listener and the network callback both read and replace its
     * data.
     */
    private WrongAnsweredAdapter mWrongAnsweredAdapter;

    private XRecyclerView mXRecyclerView;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wrong_answered, container, false);
        mXRecyclerView = view.findViewById(R.id.wrong_answered_recyclerview);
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
        // Paging is switched off, so only pull-to-refresh reloads the list.
        mXRecyclerView.setLoadingMoreEnabled(false);

        mWrongAnsweredAdapter = new WrongAnsweredAdapter(getActivity(), mXRecyclerView);

        mXRecyclerView.setAdapter(mWrongAnsweredAdapter);

        mWrongAnsweredAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {

                // The tapped position is reduced by one before it indexes the adapter data, so a
                // tap reported at position 1 opens the first question; from "1" and the question
                // id go along as extras.
                startActivity(new Intent(getActivity(), AnalysisActivity.class).putExtra("from","1").putExtra("id",mWrongAnsweredAdapter.getData().get(position-1).getId()));

            }
        });
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Reloads the whole list, then ends the refresh indicator.
                        initData();

                        mXRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    //联网
    private void initData() {
        HttpUtils.with(getActivity())
                .post()
                .url("http://api.quizapp.example/fr/wrong")
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        // Only code 200 changes the list: the old rows are cleared before the new
                        // ones are added, so a refresh replaces the list rather than appending to
                        // it, and an empty result shows the empty view. Any code other than 200 or
                        // 209 leaves the list as it was.
                        if(result.getCode() == 200){
                            List<QuestionEntry> tempList = result.getData();
                            mWrongAnsweredAdapter.clearData();
                            mWrongAnsweredAdapter.addData(tempList);
                            if (mWrongAnsweredAdapter.getData().size() == 0){
                                mWrongAnsweredAdapter.setEmptyView();
                            }
                        }else if(result.getCode() == 209){
                            // Code 209 asks the user to log in again and opens RegisterActivity.
                            ToastTool.toastByTag(getActivity(),"请重新登录");
                            startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from","1"));
                        }
                    }
                    @Override
                    public void onError(Exception e, String result) {
                        // A failed request replaces the list area with the error view.
                        mWrongAnsweredAdapter.setErrorView();
                    }
                });
    }
}
