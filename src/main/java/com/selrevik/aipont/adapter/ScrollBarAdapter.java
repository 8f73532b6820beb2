/*
 * Builds a row of page-indicator dots, with one dot for each group of four items. Only the dot for
 * the group holding the current item is switched on. Callers pass the total item count to setSize
 * and the current item index to setCurrent, and each of these refreshes the views.
 */
package com.selrevik.aipont.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrevik.aipont.R;

public class ScrollBarAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    private int mSize = 0;
    private int mCurrent = 0;
    private static final int COLUMN = 4;

    public ScrollBarAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setSize(int num) {
        // Rounds up to whole pages of COLUMN items. For example, 9 items give 9 / 4 = 2 plus 1 for
        // the remainder of 1, so 3 dots, while 8 items give exactly 2 dots.
        mSize = num / COLUMN;
        if (num % COLUMN > 0) {
            mSize += 1;
        }
        notifyDataSetChanged();
    }

    public void setCurrent(int num) {
        // Maps an item index to its page. For example, item 5 falls on page 5 / 4 = 1, which is
        // the second dot.
        mCurrent = num / COLUMN;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // The dots are for display only, so none of them can be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_scroller_bar, parent, false);
            holder.iv = convertView.findViewById(R.id.iv_item_scroll_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the dot whose position equals the current page is enabled, and the enabled state is
        // the only thing that differs between dots.
        holder.iv.setEnabled(mCurrent == position);
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv;
    }

}
