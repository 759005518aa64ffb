/*
 * Backs a list of VIP plan options built from CateBean items. Each row shows a selected or
 * unselected marker, the title, the current price, a struck-through old price and a note. Rows are
 * reused through convertView, but their views are looked up again on every call. The marker only
 * reflects the bean's select flag, since the adapter never changes that flag itself.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.daldanix.com.R;
import fr.daldanix.com.entry.CateBean;

import java.util.List;

/**
 * 描述：VIP会员
 */

public class VipAdapter extends BaseAdapter {

    private List<CateBean> mData;
    private Context mContext;
    private LayoutInflater inflater;

    public VipAdapter(Context mContext, List<CateBean> data) {
        this.mContext = mContext;
        this.mData = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            convertView = inflater.inflate(R.layout.item_vip_layout, parent, false);
        }
        ImageView select = convertView.findViewById(R.id.select_ot_not);
        TextView title = convertView.findViewById(R.id.vip_title);
        TextView currentPrice = convertView.findViewById(R.id.vip_current_price);
        TextView oldPrice = convertView.findViewById(R.id.vip_old_price);
        TextView note = convertView.findViewById(R.id.vip_note);
        CateBean bean = (CateBean) getItem(position);
        select.setImageResource(bean.isSelect()?R.mipmap.choice:R.mipmap.not);
        title.setText(bean.getTitle());
        // The current price and the note carry the opening and closing brackets, so the three
        // views read as the price, the old price in brackets, then the note.
        currentPrice.setText(bean.getPrice()+" （");
        oldPrice.setText(String.valueOf(bean.getOldPrice()));
        note.setText("） " + bean.getOther());
        oldPrice.getPaint().setAntiAlias(true);          //抗锯齿
        // OR-ing in the strike-through flag keeps the paint's other flags, and repeating it on a
        // reused row changes nothing.
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        return convertView;
    }
}
