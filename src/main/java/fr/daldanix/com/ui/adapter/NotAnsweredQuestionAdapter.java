/*
 * Binds unanswered QuestionEntry rows into item_not_answered_question_layout. Each row shows the
 * title as plain text, "#" plus the id, an optional bracketed remark tag and a total and ratio
 * line styled by TextStyleTool. Unlike the answered adapters, it puts no result icon on the title.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.daldanix.com.R;
import fr.daldanix.com.entry.QuestionEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.recycleradapter.BHBaseViewHolder;
import fr.daldanix.com.tool.TextStyleTool;

public class NotAnsweredQuestionAdapter extends BHBaseAdapter<QuestionEntry> {


    private Context mContext;

    public NotAnsweredQuestionAdapter(Context context, View rootView) {
        super(context, rootView);
        mContext = context;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_not_answered_question_layout;
    }

    @Override
    protected void onBindByViewHolder(BHBaseViewHolder holder, int position) {
        // With an empty mData nothing is bound, so the row keeps whatever its views already held.
        if (mData.size() > 0) {
            QuestionEntry data = mData.get(position);
            holder.setText(R.id.not_answered_question, data.getTitle());
            // An id of 42 shows as "#42".
            holder.setText(R.id.not_question_number, "#" + data.getId());
            // With a null remark the tag view is emptied, as the row may have shown another question.
            if (data.getRemark() != null)
                holder.setText(R.id.tv_tag_french, " 【" + data.getRemark() + "】");
            else
                holder.setText(R.id.tv_tag_french, "");
            TextView mTotalAndRatio = holder.getTextView(R.id.not_answered_people_count);
            // TextStyleTool builds the styled text from the context, the total and the ratio, and
            // the result is set directly.
            mTotalAndRatio.setText(TextStyleTool.getTopStyle(mContext, data.getTotal(), data.getRatio()));

        }
    }
}
