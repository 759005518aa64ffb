/*
 * Hosts four tabbed question pages in a ViewPager linked to a tab strip, above a header that shows
 * answer totals and a score. The header is filled from AnswerNoteEvent objects delivered on the
 * main thread by the default EventBus. Any String posted on that bus triggers
 * CommonRequest.getAnswerNotes. The fragment registers on the bus when its view is first built and
 * unregisters in onDestroy.
 */
package fr.daldanix.com.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavel.library.util.ScreenUtils;
import com.eltavel.library.view.PagerSlidingTabStrip;

import fr.daldanix.com.R;
import fr.daldanix.com.event.AnswerNoteEvent;
import fr.daldanix.com.request.CommonRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentQuestions extends Fragment {

    private View view;

    private PagerSlidingTabStrip tabs;

    private ViewPager pager;

    /**
     * Parallel to mFragmentList: index i gives the tab label and its page, and the pager's page
     * count comes from this array's length, so both must keep the same length and order.
     */
    private String[] title;

    private List<Fragment> mFragmentList;

    private TextView mTotalCount, mCorrectCount, mWrongCount, mScore;

    private String TAG = FragmentQuestions.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_questions, container, false);
        // Rebuilt with each new view so initPagers fills it with fresh page instances.
        mFragmentList = new ArrayList<>();
        // Registered with the first view and unregistered in onDestroy, so bus events stop reaching
        // this fragment once it is destroyed; a view built again keeps that registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initPagers();
        return view;
    }

    private void initView() {
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.home_category_strip);
        LinearLayout topLinear = (LinearLayout) view.findViewById(R.id.home_top_linearlayout);
        // The header's top margin is set to the status bar height so it sits just below the status
        // bar.
        int height = ScreenUtils.getStatusHeight(getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLinear.getLayoutParams();
        params.topMargin = height;
        topLinear.setLayoutParams(params);
        pager = (ViewPager) view.findViewById(R.id.home_view_pager);
        mTotalCount = (TextView) view.findViewById(R.id.total_answer_count);
        mCorrectCount = (TextView) view.findViewById(R.id.correct_answer_count);
        mWrongCount = (TextView) view.findViewById(R.id.wrong_answer_count);
        mScore = (TextView) view.findViewById(R.id.score_answer_count);

    }

    private void initPagers() {
        // The label order must match the order in which the pages are added below.
        title = new String[]{"未答题", "已答题", "错题集", "排行榜"};
        mFragmentList.add(new NotAnsweredFragment());
        mFragmentList.add(new AlreadyAnsweredFragment());
        mFragmentList.add(new WrongAnsweredFragment());
        mFragmentList.add(new RankFragment());
        // The child fragment manager is used because the pages live inside this fragment.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        pager.setCurrentItem(0);
        // The strip is bound after the adapter is set, so it can read the titles and the page
        // count, starting on tab 0.
        tabs.setViewPager(pager, 0);
    }

    //主线程处理数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTopView(AnswerNoteEvent event) {
        // A null event leaves the header unchanged.
        if (event != null) {
            Log.d(TAG, "setTopView: this is do");
            mTotalCount.setText(event.getTotal());
            mCorrectCount.setText(event.getRtotal());
            mWrongCount.setText(String.valueOf(event.getWtotal()));
            mScore.setText(String.valueOf(event.getScore()));
        }
    }

    //线程切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasAnswer(String event) {
        Log.d(TAG, "hasAnswer: this is do");
        CommonRequest.getAnswerNotes(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so bus events stop reaching the destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Non-static inner class, so it reads the enclosing fragment's title array and page list;
     * getItem returns the prebuilt pages instead of creating new ones.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }

}
