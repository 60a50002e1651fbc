package com.velverix.enterprisecontact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.db.DeptAndStaff;

import java.util.List;

/**
 * 部门与人员列表：人员行显示姓名和职务（没有职务时显示手机号），部门行（isDept 为 1）显示部门名和人数。
 */
public class StaffListAdapter extends BaseAdapter {

    private static final int TYPE_STAFF = 0;
    private static final int TYPE_DEPT = 1;

    private final List<DeptAndStaff> list;
    private final Context context;
    private final LayoutInflater inflater;

    public StaffListAdapter(List<DeptAndStaff> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public DeptAndStaff getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the values getItemViewType returns (0 and 1). The list view keeps one
        // recycle pool per type, so a dept row is never handed a staff layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only isDept 1 is a dept row; any other value, not just 0, binds as staff.
        return getItem(position).getIsDept() == 1 ? TYPE_DEPT : TYPE_STAFF;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptAndStaff item = getItem(position);
        if (getItemViewType(position) == TYPE_DEPT) {
            DeptHolder holder;
            if (convertView == null) {
                // Each branch inflates its own layout and casts the tag to its own holder, which
                // holds only because convertView comes from the pool of the same view type.
                convertView = inflater.inflate(R.layout.item_dept, parent, false);
                holder = new DeptHolder();
                holder.name = (TextView) convertView.findViewById(R.id.item_dept_name);
                holder.count = (TextView) convertView.findViewById(R.id.item_dept_count);
                convertView.setTag(holder);
            } else {
                holder = (DeptHolder) convertView.getTag();
            }
            holder.name.setText(item.getName());
            // The count is a format argument of widget_dept_count, so that string must take one.
            holder.count.setText(context.getString(R.string.widget_dept_count, item.getCount()));
        } else {
            StaffHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_staff, parent, false);
                holder = new StaffHolder();
                holder.name = (TextView) convertView.findViewById(R.id.item_staff_name);
                holder.info = (TextView) convertView.findViewById(R.id.item_staff_info);
                convertView.setTag(holder);
            } else {
                holder = (StaffHolder) convertView.getTag();
            }
            holder.name.setText(item.getName());
            // The title wins. A null or empty title falls back to the phone number, and if both
            // are empty the line is hidden.
            String info = TextUtils.isEmpty(item.getTitle()) ? item.getPhone() : item.getTitle();
            holder.info.setText(info);
            // Visibility is set on every bind, because a recycled row may have been hidden for an
            // earlier item.
            holder.info.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    private static final class DeptHolder {
        TextView name;
        TextView count;
    }

    private static final class StaffHolder {
        TextView name;
        TextView info;
    }
}
