/*
 * Backs a list of feedback options, each one a text with a checkbox tied to the bean's select
 * flag. getView reuses rows through a ViewHolder stored as the row's tag and rebinds the checkbox
 * with the previous listener detached. A tap flips the bean's flag and asks the list to redraw.
 * getSelectList later reads those flags from the same list the caller passed in, so choices made
 * on screen are what it returns.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;

import fr.daldanix.com.R;
import fr.daldanix.com.entry.OpinionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：留言反馈选项adapter
 */

public class OpinionAdapter extends BaseAdapter {

    /**
     * This is the caller's list, held by reference, and getCount, getItem and getSelectList all
     * read it.
     */
    private List<OpinionEntry> mlistData;
    private Context context;

    public OpinionAdapter(List<OpinionEntry> mlistData, Context context) {
        this.mlistData = mlistData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mlistData.size();
    }

    @Override
    public Object getItem(int position) {
        return mlistData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent builds the row without layout params from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_opinion_view_layout, null);
            holder.tv_opinion = convertView.findViewById(R.id.tv_opinion);
            holder.cb_select = convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OpinionEntry bean = mlistData.get(position);
        holder.tv_opinion.setText(bean.getItem_opinion());
        // A reused row still holds the listener of the bean it showed before.
        holder.cb_select.setOnCheckedChangeListener(null);
        // Setting the state while no listener is attached keeps this rebind from toggling the
        // bean.
        holder.cb_select.setChecked(bean.isSelect());
        holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box is set to the flipped flag before the flag itself flips, so both end up
                // equal, and notifyDataSetChanged then rebinds every row from the flags.
                holder.cb_select.setChecked(!bean.isSelect());
                bean.setSelect(!bean.isSelect());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    public class ViewHolder {

        private TextView tv_opinion; /* 留言反馈的内容 */
        private CheckBox cb_select; /* 选择框 */
    }

    /**
     * 获取选中的对象集合
     */
    public List<OpinionEntry> getSelectList() {
        // A new list is built on each call and keeps the source order; with nothing selected it is
        // empty, not null.
        List<OpinionEntry> selectList = new ArrayList<>();
        for (OpinionEntry bean : mlistData) {
            if (bean.isSelect()) {
                selectList.add(bean);
            }
        }

        // The selection is logged as JSON via Gson before it is returned.
        Log.i("选中对象", new Gson().toJson(selectList));
        return selectList;
    }
}
