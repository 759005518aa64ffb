/*
 * Fills each item_frequent_question_layout row with one CommonQuestionBean from the base class's
 * mData, writing the question after a fixed label and the answer below it.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.view.View;

import fr.daldanix.com.R;
import fr.daldanix.com.entry.CommonQuestion;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.recycleradapter.BHBaseViewHolder;

public class FrequentQuestionAdapter extends BHBaseAdapter<CommonQuestion.CommonQuestionBean> {

    private Context mContext;

    public FrequentQuestionAdapter(Context context, View rootView) {
        super(context, rootView);
        mContext = context;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_frequent_question_layout;
    }

    @Override
    protected void onBindByViewHolder(BHBaseViewHolder holder, int position) {
        // An empty list binds nothing.
        if (mData.size() > 0) {
            CommonQuestion.CommonQuestionBean bean=mData.get(position);
            // The question gets a fixed two-character label in front, and the answer is set
            // exactly as the bean holds it.
            holder.setText(R.id.item_frequent_question,"问："+bean.getQuestion());
            holder.setText(R.id.item_frequent_question_answer,bean.getAnswer());

        }

    }
}
