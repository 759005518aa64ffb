/*
 * Shows category names one per row using the platform's single-line list item layout.
 */
package fr.daldanix.com.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 分类选择对话框的列表
 */
public class CategoryAdapter extends ArrayAdapter<String> {

    public CategoryAdapter(Context context, List<String> categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }
}
