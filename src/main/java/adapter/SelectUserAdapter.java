/*
 * Binds UserInfo records to item_select_user rows showing short name, full name, phone, contact
 * name and contact phone. The check mark appears only when this adapter holds the very ArrayList
 * object stored in BaseSale.list, tested by reference, so a copy of that list's contents hides it.
 * When it shows, the marked row is the one whose index equals BaseSale.checkItem.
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
import model.CheckImage;
import model.UserInfo;
import salelist.BaseSale;

/**
 * 往来单位列表：简称、全称、电话、联系人。客户列表（BaseSale.list）中勾选 BaseSale.checkItem 所在行
 */
public class SelectUserAdapter extends BaseAdapter {
    Context context;
    ArrayList<UserInfo> list;
    LayoutInflater inflater;

    public SelectUserAdapter(Context context, ArrayList<UserInfo> list) {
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
        return position;
    }

    static class ViewHolder {
        CheckImage check;
        TextView name, fullName, phone, linkName, linkPhone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_select_user, parent, false);
            vh.check = (CheckImage) convertView.findViewById(R.id.user_check);
            vh.name = (TextView) convertView.findViewById(R.id.user_name);
            vh.fullName = (TextView) convertView.findViewById(R.id.user_fullname);
            vh.phone = (TextView) convertView.findViewById(R.id.user_phone);
            vh.linkName = (TextView) convertView.findViewById(R.id.user_linkname);
            vh.linkPhone = (TextView) convertView.findViewById(R.id.user_linkphone);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Each text field below is rewritten on every bind, so a recycled row shows only this
        // record.
        UserInfo user = list.get(position);
        // Only the customer dialog keeps a checked row; the vendor dialog passes its own list.
        vh.check.setVisibility(list == BaseSale.list ? View.VISIBLE : View.GONE);
        // The state is reset on every bind even while the mark is hidden, so a recycled row never
        // carries an old mark; matching by index means reordering BaseSale.list moves the mark to
        // another entry.
        vh.check.setIsSelect(position == BaseSale.checkItem ? 1 : 0);
        vh.name.setText(user.getComName());
        vh.fullName.setText(user.getComFullName());
        vh.phone.setText(user.getComPhone());
        vh.linkName.setText(user.getLinkName());
        vh.linkPhone.setText(user.getLinkPhone());
        return convertView;
    }
}
