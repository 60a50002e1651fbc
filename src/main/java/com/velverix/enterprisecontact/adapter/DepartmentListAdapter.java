package com.velverix.enterprisecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.data.StaffEnterpriseInfo;

import java.util.List;

/**
 * 首页“我的企业”/“我的部门”列表：每行显示 tag 和 tagValue。
 */
public class DepartmentListAdapter extends BaseAdapter {

    private final List<StaffEnterpriseInfo> list;
    private final LayoutInflater inflater;

    public DepartmentListAdapter(List<StaffEnterpriseInfo> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; the list view only asks for positions below this count,
        // so getItem never sees a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public StaffEnterpriseInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated once and its two TextViews are kept in the tag, so a recycled row
        // skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_department, parent, false);
            holder = new ViewHolder();
            holder.tag = (TextView) convertView.findViewById(R.id.item_department_tag);
            holder.tagValue = (TextView) convertView.findViewById(R.id.item_department_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StaffEnterpriseInfo info = getItem(position);
        // Both texts are set on every bind, because a recycled row still shows the previous item's
        // values.
        holder.tag.setText(info.getTag());
        holder.tagValue.setText(info.getTagValue());
        return convertView;
    }

    private static final class ViewHolder {
        TextView tag;
        TextView tagValue;
    }
}
