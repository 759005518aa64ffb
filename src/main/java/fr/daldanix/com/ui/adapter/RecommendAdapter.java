/*
 * Binds RecommendBean items into item_recommend_layout. Each item's root gets a fixed width taken
 * from the display size, and the item's icon is loaded with Glide next to its name.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import fr.daldanix.com.R;
import fr.daldanix.com.entry.RecommendEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.recycleradapter.BHBaseViewHolder;

public class RecommendAdapter extends BHBaseAdapter<RecommendEntry.RecommendBean> {

    private Context mContext;

    public RecommendAdapter(Context context, View rootView) {
        super(context, rootView);
        mContext = context;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_recommend_layout;
    }

    @Override
    protected void onBindByViewHolder(BHBaseViewHolder holder, int position) {
        // Empty mData binds nothing.
        if (mData.size() > 0) {
            RecommendEntry.RecommendBean bean = mData.get(position);
            ImageView mHead = holder.getImageView(R.id.recommend_image);
            LinearLayout mRoot=(LinearLayout)holder.getView(R.id.item_recommend_root);
            // Each item is sized to a quarter of the display width, so a 1080-pixel-wide screen
            // gives 270 pixels, and the weight is 0.
            WindowManager manager=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Point point=new Point();
            // getSize fills point with the display's usable size in pixels for its current
            // rotation, so the width follows the orientation at bind time.
            manager.getDefaultDisplay().getSize(point);
            int x=point.x;//宽度
            // The width is read and the params replaced on every bind, and the height wraps the
            // content.
            mRoot.setLayoutParams(new LinearLayout.LayoutParams(x/4,ViewGroup.LayoutParams.WRAP_CONTENT,0));
            // If the icon fails to load, the launcher icon is shown in its place.
            Glide.with(mContext).load(bean.getIcon()).error(R.mipmap.ic_launcher).into(mHead);
            holder.setText(R.id.recommend_name, bean.getName());
        }
    }
}
