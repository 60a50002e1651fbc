package com.velverix.enterprisecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;

import java.util.List;

/**
 * 侧滑菜单的各行标题。
 */
public class MenuListAdapter extends BaseAdapter {

    private final List<String> titles;
    private final LayoutInflater inflater;

    public MenuListAdapter(List<String> titles, Context context) {
        this.titles = titles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
        }
        // There is no holder here, so the title view is looked up again on every bind, recycled
        // rows included.
        titleView = (TextView) convertView.findViewById(R.id.item_menu_title);
        titleView.setText(getItem(position));
        return convertView;
    }
}
