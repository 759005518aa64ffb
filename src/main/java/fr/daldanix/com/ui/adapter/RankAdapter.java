/*
 * Binds RankBean rows into item_rank_layout for a ranking list, where a row's position decides its
 * rank marker. Positions 0, 1 and 2 show a medal image and hide the number, and later positions
 * hide the image and show the position plus one. Each row also gets the user name, a VIP badge, an
 * avatar cropped to a circle by Glide, and the total and score texts.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.daldanix.com.R;
import fr.daldanix.com.entry.RankEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.recycleradapter.BHBaseViewHolder;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RankAdapter extends BHBaseAdapter<RankEntry.RankBean> {

    private Context mContext;

    public RankAdapter(Context context, View rootView) {
        super(context, rootView);
        mContext = context;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_rank_layout;
    }

    @Override
    protected void onBindByViewHolder(BHBaseViewHolder holder, int position) {
        if (mData.size() > 0) {
            RankEntry.RankBean data = mData.get(position);
            TextView rankOrder = (TextView) holder.getView(R.id.rank_order);
            ImageView mIsVip = holder.getImageView(R.id.is_vip);
            ImageView mHead = holder.getImageView(R.id.rank_head);
            ImageView mQianSan=holder.getImageView(R.id.qian_san);
            TextView mNumber=holder.getTextView(R.id.rank_question_number);
            TextView mScore=holder.getTextView(R.id.rank_score);
            // Every branch sets the visibility of both the medal image and the number, so a reused
            // row that showed a medal drops it, and the reverse also holds.
            if (position == 0) {
                mQianSan.setVisibility(View.VISIBLE);
                mQianSan.setImageResource(R.mipmap.one);
                rankOrder.setVisibility(View.GONE);
            } else if (position == 1) {
                mQianSan.setVisibility(View.VISIBLE);
                mQianSan.setImageResource(R.mipmap.two);
                rankOrder.setVisibility(View.GONE);
            } else if (position == 2) {
                mQianSan.setVisibility(View.VISIBLE);
                mQianSan.setImageResource(R.mipmap.three);
                rankOrder.setVisibility(View.GONE);
            } else {
                mQianSan.setVisibility(View.GONE);
                rankOrder.setVisibility(View.VISIBLE);
                // Position 3 shows "4", because positions count from zero.
                rankOrder.setText(String.valueOf(position + 1));
            }
            holder.setText(R.id.rank_name, data.getUsername());
            int isVip = data.getIsVip();
            // An isVip of 0 hides the badge, and any other value shows it.
            mIsVip.setVisibility(isVip== 0 ? View.GONE : View.VISIBLE);
            // CropCircleTransformation crops the loaded avatar to a circle before it goes into
            // mHead.
            Glide.with(mContext).load(data.getAvatar()).bitmapTransform(new CropCircleTransformation(mContext)).into(mHead);
            mNumber.setText(data.getTotal());
            mScore.setText(data.getScore());
        }
    }
}
