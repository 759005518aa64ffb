/*
 * Shows the ranking list, fetched from one endpoint, in an XRecyclerView with pull-to-refresh and
 * no paging. onCreateView sets up the list and adapter in initView before initData sends the
 * request. Each refresh repeats the same request after a one-second delay, and every successful
 * response replaces the rows instead of appending to them.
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
import fr.daldanix.com.entry.RankEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.ui.adapter.RankAdapter;
import fr.daldanix.com.ui.login.RegisterActivity;

import java.util.List;

public class RankFragment extends Fragment {
    private XRecyclerView mXRecyclerView;
    private RankAdapter mRankAdapter;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rank, container, false);
        mXRecyclerView = view.findViewById(R.id.rank_recyclerview);
        initView();
        initData();
        return view;
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);//设置刷新样式
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        //设置是否需要加载更多
        mXRecyclerView.setLoadingMoreEnabled(false);
        mRankAdapter = new RankAdapter(getActivity(),mXRecyclerView);
        mXRecyclerView.setAdapter(mRankAdapter);


        //点击具体的条目事件
        mRankAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            // Rows have no click action.
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
            }
        });
        //刷新监听
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The header closes as soon as the request is sent; the new rows arrive
                        // later through the callback.
                        initData();
                        //关闭刷新
                        mXRecyclerView.refreshComplete();
                    }
                },1000);//增加刷新数据的等待效果
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Clearing before adding makes a refresh replace the list, and the empty view appears only
     * when the response has no rows. Code 209 shows a re-login toast and opens RegisterActivity,
     * and any other non-200 code leaves the list unchanged. A failed request shows the error view.
     */
    private void initData() {
        HttpUtils.with(getActivity()).post().url("http://api.quizbank.example/fr/rank").execute(new HttpCallBack<RankEntry>() {
            @Override
            public void onSuccess(RankEntry result) {
                if (result.getCode() == 200){
                    List<RankEntry.RankBean> tempList = result.getData();
                    mRankAdapter.clearData();
                    mRankAdapter.addData(tempList);
                    if (mRankAdapter.getData().size() == 0){
                        mRankAdapter.setEmptyView();
                    }
                }else if (result.getCode() == 209){
                    ToastTool.toastByTag(getActivity(),"请重新登录");
                    startActivity(new Intent(getActivity(),RegisterActivity.class).putExtra("from","1"));
                }
            }

            @Override
            public void onError(Exception e, String result) {
                mRankAdapter.setErrorView();
            }
        });


    }
}
