/*
 * Presents UserInfo records as item_shouk_user rows with short name, number, full name, phone and
 * contact details. It keeps no selection and sets no click handling; a ListView item listener can
 * call getItem(position) to get the UserInfo of the tapped row, because getItem returns the list
 * element itself.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import evnevik.com.fastsales.R;
import model.UserInfo;

/**
 * 收款客户列表：简称、编号、全称、电话、联系人
 */
public class ShoukUserAdapter extends BaseAdapter {
    Context context;
    ArrayList<UserInfo> list;
    LayoutInflater inflater;

    public ShoukUserAdapter(Context context, ArrayList<UserInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    /**
     * Six TextViews cached in the row tag on first inflate and reused when the row is recycled.
     */
    static class ViewHolder {
        TextView name, no, fullName, phone, linkName, linkPhone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_shouk_user, parent, false);
            vh.name = (TextView) convertView.findViewById(R.id.shouk_name);
            vh.no = (TextView) convertView.findViewById(R.id.shouk_no);
            vh.fullName = (TextView) convertView.findViewById(R.id.shouk_fullname);
            vh.phone = (TextView) convertView.findViewById(R.id.shouk_phone);
            vh.linkName = (TextView) convertView.findViewById(R.id.shouk_linkname);
            vh.linkPhone = (TextView) convertView.findViewById(R.id.shouk_linkphone);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind because a recycled row still holds the previous
        // record's text; a getter returning null shows as empty text.
        UserInfo user = list.get(position);
        vh.name.setText(user.getComName());
        vh.no.setText(user.getComNo());
        vh.fullName.setText(user.getComFullName());
        vh.phone.setText(user.getComPhone());
        vh.linkName.setText(user.getLinkName());
        vh.linkPhone.setText(user.getLinkPhone());
        return convertView;
    }
}
