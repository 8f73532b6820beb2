/*
 * Supplies the rows of a popup menu list from a list of PopupMenuData, with one icon-and-title row
 * per entry. Recycled rows are reused through a ViewHolder kept in the view tag. Each entry's own
 * enable flag decides whether its row can be picked. The list passed to the constructor is the one
 * read on every call.
 */
package com.selrevik.aipont.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrevik.aipont.R;
import com.selrevik.aipont.data.PopupMenuData;

import java.util.List;

public class PopupMenuAdapter extends BaseAdapter{
    private Context mContext;
    private List<PopupMenuData> mPopupMenuDataList;
    private LayoutInflater mLayoutInflater;

    public PopupMenuAdapter(Context context,List<PopupMenuData> data){
        mContext = context;
        mPopupMenuDataList = data;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mPopupMenuDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPopupMenuDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order does not change.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled entry still shows in the list, but its row cannot be clicked or selected.
        return mPopupMenuDataList.get(position).isEnable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupMenuData data = mPopupMenuDataList.get(position);
        ViewHolder holder = null;
        // A null convertView means no recycled row is available. A row is then inflated, and its
        // child views are looked up once and cached in the tag, so a reused row only casts the tag
        // back.
        if (convertView == null) {
            // Passing false keeps the row unattached for now. The list attaches it itself, while
            // parent still supplies the layout params.
            convertView = mLayoutInflater.inflate(
                    R.layout.item_view_popup_window_menu, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = convertView.findViewById(R.id.iv_item_view_popup_window_menu);
            holder.tvTitle = convertView.findViewById(R.id.tv_item_view_popup_window_menu);
            holder.rlItem = convertView.findViewById(R.id.rl_item_view_popup_window_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon and title are set on every call, fresh or recycled, so a reused row never shows the
        // previous entry's values.
        holder.ivIcon.setImageResource(data.getIcon());
        holder.tvTitle.setText(data.getTitle());
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private RelativeLayout rlItem;
    }
}
