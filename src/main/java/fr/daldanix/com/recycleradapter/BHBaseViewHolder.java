/*
 * ViewHolder that remembers child views by id so repeated binds skip findViewById, with typed
 * getters and a chainable setText.
 */
package fr.daldanix.com.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BHBaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BHBaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        // A miss, or a cached null from an id not in this row, falls through to findViewById
        // again.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    /**
     * Returns the holder so calls chain; the cast in getTextView throws ClassCastException if the
     * id is not a TextView.
     */
    public BHBaseViewHolder setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }
}
