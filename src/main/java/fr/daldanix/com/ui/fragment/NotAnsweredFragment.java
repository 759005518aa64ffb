/*
 * Shows a paged list of unanswered French questions for one category, which the user picks in a
 * dialog and which is kept in the "User" preferences. The category list is fetched first. Its
 * remarks fill the dialog rows, and a tapped row stores the remark and its question total, then
 * loads that category's first page. initData turns the stored remark into a URL, and isRefresh and
 * nextPage decide whether the list is cleared and which page is requested; loadingCategoryData
 * then appends the result. Pull-to-refresh and load-more run these steps after a one-second delay,
 * and tapping a question opens AnswerActivity with its id.
 */
package fr.daldanix.com.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.tool.ToastTool;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fr.daldanix.com.R;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.CategoryListEntry;
import fr.daldanix.com.entry.QuestionEntry;
import fr.daldanix.com.entry.QuestionListEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.ui.adapter.CategoryAdapter;
import fr.daldanix.com.ui.adapter.NotAnsweredQuestionAdapter;
import fr.daldanix.com.ui.answer.AnswerActivity;
import fr.daldanix.com.ui.login.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class NotAnsweredFragment extends Fragment {
    private XRecyclerView mXRecyclerView;
    private List<QuestionEntry> mQuestionEntries;
    private NotAnsweredQuestionAdapter mNotAnsweredQuestionAdapter;
    private View view;
    private Context mContext;
    /**
     * When true, initData clears the adapter and requests the endpoint without a page parameter.
     * Load-more sets it back to false, so later pages are appended.
     */
    private boolean isRefresh = false;
    /**
     * Each successful page or category load sets this to whether it returned any rows. Once a
     * response is empty, load-more shows the no-more footer instead of sending another request.
     */
    private boolean canLoad = false;
    /**
     * Page requested by the next load-more. Refresh and a category change reset it to 1, so the
     * first load-more after either asks for page=2.
     */
    private int nextPage = 1;
    private TextView tv_category_title,tv_question_total,tv_category;
    /**
     * Raw categories from the server, in response order. selectCategory reads totals from this
     * list using the same index as categoryFormation.
     */
    private List<CategoryListEntry.CategoryEntry> categoryList;
    /**
     * Remarks of the first six categories, in order, shown as the dialog rows. Only a successful
     * category fetch fills it; otherwise it stays empty.
     */
    private List<String > categoryFormation;
    private SharedPreferences sp;
    /**
     * Kept as a field so the row click listener, which is built before the dialog exists, can
     * dismiss it.
     */
    private AlertDialog categoryDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_not_answered, container, false);
        mXRecyclerView = view.findViewById(R.id.not_answered_recyclerview);
        mContext = getActivity();
        tv_category_title = view.findViewById(R.id.tv_category_title);
        tv_question_total = view.findViewById(R.id.tv_question_total);
        tv_category = view.findViewById(R.id.tv_category);
        categoryList = new ArrayList<>();
        categoryFormation = new ArrayList<>();
        sp = mContext.getSharedPreferences("User",Context.MODE_PRIVATE);
        // An empty string means no category has been chosen yet. In that case no questions are
        // loaded here, and getCategory opens the dialog once the categories arrive.
        String categoryRemark = sp.getString("category","");
        getCategory();
        if (!TextUtils.isEmpty(categoryRemark)){
            // With isRefresh false and nextPage 1, this requests page=1 and does not clear the
            // list. The adapter is created later in initView and is used only inside the request
            // callback.
            initData(categoryRemark);
        }
        initView();
        return view;
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);//设置刷新样式
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mNotAnsweredQuestionAdapter =  new NotAnsweredQuestionAdapter(getActivity(),mXRecyclerView);
        //设置加载更多时底部"加载中..."   "没有更多"的文字显示
        mXRecyclerView.setFootViewText("加载中...","没有更多了");
        mXRecyclerView.setAdapter(mNotAnsweredQuestionAdapter);
        mQuestionEntries = new ArrayList<>();


        //点击具体的条目事件
        mNotAnsweredQuestionAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                //position包含刷新头,需减一
                startActivity(new Intent(mContext,AnswerActivity.class).putExtra("from",1).putExtra("id",mNotAnsweredQuestionAdapter.getData().get(position - 1).getId()));
            }
        });
        //刷新监听
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The one-second delay only postpones the request. The header is closed right
                // after the request is sent, not when the response returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        nextPage = 1;
                        String categoryRemark = sp.getString("category","");
                        // Because isRefresh is true, initData clears the adapter before the
                        // unpaged request, so the list is replaced rather than extended.
                        initData(categoryRemark);
                        // The categories failed to load before, so they are asked for again.
                        if (categoryFormation.isEmpty()) {
                            getCategory();
                        }
                        mXRecyclerView.refreshComplete();
                    }
                },1000);//增加刷新数据的等待效果

            }

            @Override
            public void onLoadMore() {
                if (canLoad){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                            // Advances the page before the URL is built; onError in
                            // loadingCategoryData undoes the step when the load fails.
                            nextPage++;
                            String categoryRemark = sp.getString("category","");
                            initData(categoryRemark);
                            mXRecyclerView.loadMoreComplete();
                        }
                    },1000);//增加加载数据的等待效果
                }else{
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reached after an empty response has set canLoad to false. nextPage
                            // is not advanced and no request is sent.
                            mXRecyclerView.setNoMore(true);
                            mNotAnsweredQuestionAdapter.notifyDataSetChanged();
                        }
                    },1000);
                }

            }
        });

        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared list, so if no categories have loaded, the dialog opens empty
                // and can be cancelled.
                showDialog(categoryFormation);
            }
        });
    }



    /**
     * Builds the request URL for a category remark and starts loading it. Only the seven literal
     * remarks handled below do anything; any other value, including a server remark with different
     * text, falls through without a request. Each category case also shows the remark as the
     * title, plus the total that selectCategory saved under that category's own key: for example,
     * TCF reads key TCF and 考研 reads key kanyan, showing 0 if nothing was saved. The all-questions
     * case uses a different endpoint and leaves the title and count untouched.
     */
    private void initData(String flag){
        switch (flag){
            case "全部":
                String url_all = null;
                // Refresh requests the unpaged URL and clears the current rows first. Otherwise
                // nextPage is appended; for example, the second load-more after the initial page
                // asks for page=3.
                if (isRefresh){
                    url_all = "http://api.quizbank.example/fr/noanswer";
                    mNotAnsweredQuestionAdapter.clearData();
                }else{
                    url_all = "http://api.quizbank.example/fr/noanswer?page="+nextPage;
                }
                loadingCategoryData(url_all);
                break;

            case "QUIZ":
                String url_quiz = null;
                if (isRefresh){
                    url_quiz = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag;
                    mNotAnsweredQuestionAdapter.clearData();
                }else{
                    url_quiz = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag+"&page="+nextPage;
                }
                tv_category_title.setText(flag);
                tv_question_total.setText(sp.getInt("QUIZ",0)+"道题");
                loadingCategoryData(url_quiz);
                break;

            case "TCF":
                String url_tcf = null;
                if (isRefresh){
                    url_tcf = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag;
                    mNotAnsweredQuestionAdapter.clearData();
                }else{
                    url_tcf = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag+"&page="+nextPage;
                }
                tv_category_title.setText(flag);
                tv_question_total.setText(sp.getInt("TCF",0)+"道题");
                loadingCategoryData(url_tcf);
                break;

            case "TEF":
                String url_tef = null;
                if (isRefresh){
                    url_tef = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag;
                    mNotAnsweredQuestionAdapter.clearData();
                }else{
                    url_tef = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag+"&page="+nextPage;
                }
                tv_category_title.setText(flag);
                tv_question_total.setText(sp.getInt("TEF",0)+"道题");
                loadingCategoryData(url_tef);
                break;

            case "专八":
                String url_level8 = null;
                if (isRefresh){
                    url_level8 = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag;
                    mNotAnsweredQuestionAdapter.clearData();
                }else{
                    url_level8 = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag+"&page="+nextPage;
                }
                tv_category_title.setText(flag);
                tv_question_total.setText(sp.getInt("level8",0)+"道题");
                loadingCategoryData(url_level8);
                break;

            case "专四":
                String url_level4 = null;
                if (isRefresh){
                    url_level4 = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag;
                    mNotAnsweredQuestionAdapter.clearData();
                }else{
                    url_level4 = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag+"&page="+nextPage;
                }
                tv_category_title.setText(flag);
                tv_question_total.setText(sp.getInt("level4",0)+"道题");
                loadingCategoryData(url_level4);
                break;

            case "考研":
                String url_kaoyan = null;
                if (isRefresh){
                    url_kaoyan = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag;
                    mNotAnsweredQuestionAdapter.clearData();
                }else{
                    url_kaoyan = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+flag+"&page="+nextPage;
                }
                tv_category_title.setText(flag);
                tv_question_total.setText(sp.getInt("kanyan",0)+"道题");
                loadingCategoryData(url_kaoyan);
                break;
        }

    }

    /**
     * Appends one page of questions to the adapter. A caller that wants to replace the list must
     * clear it first, as initData does on refresh.
     */
    private void loadingCategoryData(String url) {
        HttpUtils.with(mContext).post().url(url).execute(new HttpCallBack<QuestionListEntry>() {
            @Override
            public void onSuccess(QuestionListEntry result) {
                if (result.getCode() == 200){
                     List<QuestionEntry> tempList = result.getData();
                     // An empty page turns off further load-more requests until a refresh or
                     // category change returns rows.
                     canLoad = tempList.size()>0;
                     mNotAnsweredQuestionAdapter.addData(tempList);
                     mNotAnsweredQuestionAdapter.notifyDataSetChanged();
                    // The empty view appears only when the whole list is empty, not when just a
                    // later page comes back empty.
                    if (mNotAnsweredQuestionAdapter.getData().size() == 0){
                        mNotAnsweredQuestionAdapter.setEmptyView();
                    }
                }else if (result.getCode() == 209){
                    ToastTool.toastByTag(mContext,"请重新登录");
                    startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from","1"));
                }

            }

            @Override
            public void onError(Exception e, String result) {
                // The page did not load, so the next load-more asks for it again.
                nextPage--;
                mNotAnsweredQuestionAdapter.setErrorView();
            }
        });
    }
/**
 * 获得分类
 * */
    private void getCategory() {
        // Fetches the category list. A 200 response appends the remarks of entries 0 to 5 to
        // categoryFormation, which is why refresh calls this only while that list is empty. After
        // any response, success or not, the dialog opens if no category is stored yet. A failed
        // request shows the error view instead and opens no dialog.
        String url_category = "http://api.quizbank.example/category/fr";
        HttpUtils.with(mContext).post().url(url_category).execute(new HttpCallBack<CategoryListEntry>() {
            @Override
            public void onSuccess(CategoryListEntry result) {
                if (result.getCode() == 200){
                    categoryList = result.getData();
                    // Reads exactly the first six entries by position; entries after index 5 are
                    // never offered. The local names only label positions, and the stored text is
                    // whatever remark the server sends.
                    String QUIZ = categoryList.get(0).getRemark();
                    String TCF = categoryList.get(1).getRemark();
                    String TEF = categoryList.get(2).getRemark();
                    String level8 = categoryList.get(3).getRemark();
                    String level4 = categoryList.get(4).getRemark();
                    String kanyan = categoryList.get(5).getRemark();
                    categoryFormation.add(QUIZ);
                    categoryFormation.add(TCF);
                    categoryFormation.add(TEF);
                    categoryFormation.add(level8);
                    categoryFormation.add(level4);
                    categoryFormation.add(kanyan);
                }
                String categoryRemark = sp.getString("category","");
                // The picker opens by itself only on first use, when no category is stored. After
                // a non-200 response it opens with no rows and can be dismissed.
                if (TextUtils.isEmpty(categoryRemark)){
                    showDialog(categoryFormation);
                }
            }
            @Override
            public void onError(Exception e, String result) {
                mNotAnsweredQuestionAdapter.setErrorView();
            }
        });
    }

    /**
     * 所选择的分类
     *
     * */
    private void selectCategory(int position){
        // Applies the tapped dialog row. Index i selects the same position in categoryFormation
        // and categoryList, because getCategory filled one from the other in that order. The
        // method shows the remark and total, loads the category's first page, and commits the
        // remark under "category" and the total under a per-category key that initData reads back.
        // For example, row 1 stores its total under TCF. commit writes synchronously, so the
        // choice is saved before the next refresh reads it.
        SharedPreferences.Editor editor = sp.edit();
        switch (position){
            case 0 :
                tv_category_title.setText(categoryFormation.get(0));
                tv_question_total.setText(categoryList.get(0).getTotal()+"道题");
                getCategoryQuestion(categoryFormation.get(0));
                editor.putString("category",categoryFormation.get(0));//保存所选分类
                editor.putInt("QUIZ",categoryList.get(0).getTotal());//QUIZ共多少道
                editor.commit();
                Log.d("NotAnsweredFragment","选择的QUIZ");
                break;
            case 1 :
                tv_category_title.setText(categoryFormation.get(1));
                tv_question_total.setText(categoryList.get(1).getTotal()+"道题");
                getCategoryQuestion(categoryFormation.get(1));
                editor.putString("category",categoryFormation.get(1));//保存所选分类
                editor.putInt("TCF",categoryList.get(1).getTotal());//TCF共多少道
                editor.commit();
                Log.d("NotAnsweredFragment","TCF");
                break;
            case 2 :
                tv_category_title.setText(categoryFormation.get(2));
                tv_question_total.setText(categoryList.get(2).getTotal()+"道题");
                getCategoryQuestion(categoryFormation.get(2));
                editor.putString("category",categoryFormation.get(2));//保存所选分类
                editor.putInt("TEF",categoryList.get(2).getTotal());//TEF共多少道
                editor.commit();
                Log.d("NotAnsweredFragment","TEF");
                break;
            case 3 :
                tv_category_title.setText(categoryFormation.get(3));
                tv_question_total.setText(categoryList.get(3).getTotal()+"道题");
                getCategoryQuestion(categoryFormation.get(3));
                editor.putString("category",categoryFormation.get(3));//保存所选分类
                editor.putInt("level8",categoryList.get(3).getTotal());//level8共多少道
                editor.commit();
                Log.d("NotAnsweredFragment","level8");
                break;
            case 4 :
                tv_category_title.setText(categoryFormation.get(4));
                tv_question_total.setText(categoryList.get(4).getTotal()+"道题");
                getCategoryQuestion(categoryFormation.get(4));
                editor.putString("category",categoryFormation.get(4));//保存所选分类
                editor.putInt("level4",categoryList.get(4).getTotal());//level4共多少道
                editor.commit();
                Log.d("NotAnsweredFragment","level4");
                break;
            case 5 :
                tv_category_title.setText(categoryFormation.get(5));
                tv_question_total.setText(categoryList.get(5).getTotal()+"道题");
                getCategoryQuestion(categoryFormation.get(5));
                editor.putString("category",categoryFormation.get(5));//保存所选分类
                editor.putInt("kanyan",categoryList.get(5).getTotal());//考研共多少道
                editor.commit();
                Log.d("NotAnsweredFragment","kanyan");
                break;
        }

    }

    //获得分类的题目
    private void getCategoryQuestion(String remark) {
        // Loads a newly chosen category without a page parameter and replaces the list; its paging
        // starts at page 1, as a refresh does.
        nextPage = 1;
        // Unlike loadingCategoryData, this clears the adapter inside the callback, just before
        // adding the new rows. The previous category stays visible until the response arrives and
        // is then replaced, not extended. The next load-more asks for page=2 of this remark
        // through initData, which reads the remark just stored.
        String url = "http://api.quizbank.example/category/noanswer?lang=fr&remark="+ remark;
        Log.d("NotAnsweredFragment","分类的题目链接: "+ url);
        HttpUtils.with(mContext).post().url(url).execute(new HttpCallBack<QuestionListEntry>() {
            @Override
            public void onSuccess(QuestionListEntry result) {
                if (result.getCode() == 200){
                    List<QuestionEntry> questionEntry = result.getData();
                    canLoad = questionEntry.size()>0;
                    mNotAnsweredQuestionAdapter.clearData();
                    mNotAnsweredQuestionAdapter.addData(questionEntry);
                    if (mNotAnsweredQuestionAdapter.getData().size() == 0){
                        mNotAnsweredQuestionAdapter.setEmptyView();
                    }
                }else if (result.getCode() == 209){
                    ToastTool.toastByTag(mContext,"请重新登录");
                    startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from","1"));
                }
            }

            @Override
            public void onError(Exception e, String result) {
                // A failed category load empties the list, so rows from the previous category are
                // not left under the new title.
                mNotAnsweredQuestionAdapter.clearData();
                mNotAnsweredQuestionAdapter.setErrorView();
            }
        });
    }

    //弹出一个dialog显示分类
    private void showDialog(List<String> categoryFormation) {
        // Builds a new dialog on every call, listing whatever categoryFormation holds at that
        // moment.
        final View view = View.inflate(mContext, R.layout.popwindow_to_category, null);
        final ListView lv_category = view.findViewById(R.id.lv_category);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setView(view);
        // Not cancelable while it lists categories, so the dialog closes only through a row tap, and
        // every row tap stores a category; with none loaded it can be closed.
        dialog.setCancelable(categoryFormation.isEmpty());
        CategoryAdapter categoryAdapter = new CategoryAdapter(mContext,categoryFormation);
        lv_category.setAdapter(categoryAdapter);

        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectCategory(i);
                categoryDialog.dismiss();
            }
        });

        // The field is set before show, so by the time a row can be tapped, the listener's dismiss
        // reaches this dialog.
        categoryDialog = dialog.create();
        categoryDialog.show();

    }

}
