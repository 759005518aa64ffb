/*
 * Binds QuestionEntry rows for wrongly answered questions into the same row layout the answered
 * list uses. It always marks the title with the error icon, whatever the entry's result. The id,
 * the optional remark tag and the total and ratio line are filled just as in the answered list.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import fr.daldanix.com.R;
import fr.daldanix.com.entry.QuestionEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.recycleradapter.BHBaseViewHolder;
import fr.daldanix.com.tool.TextStyleTool;

public class WrongAnsweredAdapter extends BHBaseAdapter<QuestionEntry> {


    private Context mContext;

    public WrongAnsweredAdapter(Context context, View rootView) {
        super(context, rootView);
        mContext=context;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_answered_question_layout;
    }

    @Override
    protected void onBindByViewHolder(BHBaseViewHolder holder, int position) {
        // Nothing is bound when mData is empty.
        if (mData.size()>0){
            QuestionEntry data=mData.get(position);
            TextView tv=holder.getTextView(R.id.answered_question);
            // The three leading characters are a placeholder that the icon span on indices 0 to 3
            // replaces on screen.
            SpannableString spanText=new SpannableString("图哈哈"+data.getTitle());
            Drawable d=mContext.getResources().getDrawable(R.mipmap.error);
            // The bounds start 3 pixels down and end at the intrinsic height, so the icon is drawn
            // 3 pixels shorter than its natural size.
            d.setBounds(0, 3, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            spanText.setSpan(new ImageSpan(d), 0, 3,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(spanText);
            holder.setText(R.id.not_question_number,"#"+data.getId());
            // A null remark sets the tag to an empty string, which clears it on a reused row.
            if(data.getRemark()!=null)
                holder.setText(R.id.tv_tag_french," 【"+data.getRemark()+"】");
            else
                holder.setText(R.id.tv_tag_french,"");
            TextView mTotalAndRatio=holder.getTextView(R.id.not_answered_people_count);
            mTotalAndRatio.setText(TextStyleTool.getTopStyle(mContext,data.getTotal(),data.getRatio()));

        }
    }
}
