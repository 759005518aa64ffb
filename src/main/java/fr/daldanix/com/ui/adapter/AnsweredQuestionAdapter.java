/*
 * Binds answered QuestionEntry rows into item_answered_question_layout for a BHBaseAdapter list,
 * and the base class supplies mData and calls getLayoutResId and onBindByViewHolder for each row.
 * A row shows "#" plus the id, an optional bracketed remark tag, a total and ratio line styled by
 * TextStyleTool, and the title led by an icon picked from the entry's result.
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

public class AnsweredQuestionAdapter extends BHBaseAdapter<QuestionEntry> {

    private Context mContext;

    public AnsweredQuestionAdapter(Context context, View rootView) {
        super(context, rootView);
        mContext=context;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_answered_question_layout;
    }

    @Override
    protected void onBindByViewHolder(BHBaseViewHolder holder, int position) {
        // When mData is empty, nothing is read or bound.
        if(mData.size()>0){
            QuestionEntry data=mData.get(position);
            holder.setText(R.id.not_question_number,"#"+data.getId());
            // Without a remark the tag is set to an empty string, which clears text a reused row
            // may still show.
            if(data.getRemark()!=null)
                holder.setText(R.id.tv_tag_french," 【"+data.getRemark()+"】");
            else
                holder.setText(R.id.tv_tag_french,"");
            TextView mTotalAndRatio=holder.getTextView(R.id.not_answered_people_count);
            mTotalAndRatio.setText(TextStyleTool.getTopStyle(mContext,data.getTotal(),data.getRatio()));
            TextView tv=holder.getTextView(R.id.answered_question);
            int isCorrect=data.getResult();
            // The three leading characters are a placeholder that the ImageSpan below covers at
            // indices 0 to 3, so the title starts right after the icon.
            SpannableString spanText=new SpannableString("图哈哈"+data.getTitle());
            // A result of 0 picks the error icon, and any other value, such as 1, picks the
            // correct icon.
            Drawable d=mContext.getResources().getDrawable(isCorrect==0?R.mipmap.error:R.mipmap.correct);
            // The bounds start 3 pixels down and end at the intrinsic height, so the icon is drawn
            // 3 pixels shorter than its natural size.
            d.setBounds(0,3,d.getIntrinsicWidth(),d.getIntrinsicHeight());
            spanText. setSpan(new ImageSpan(d), 0, 3,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(spanText);

        }


    }
}
