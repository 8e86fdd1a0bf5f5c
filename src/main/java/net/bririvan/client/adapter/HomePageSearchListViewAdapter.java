package net.bririvan.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.bririvan.client.R;

/**
 * 城市搜索结果列表适配器，点击由ListView处理
 */
public class HomePageSearchListViewAdapter extends BaseAdapter {

    private Context context = null;

    private List<String> datas = null;

    public HomePageSearchListViewAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void update(List<String> datas) {
        this.datas = datas;
        //给adapter增加数据通知adapter改变
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public String getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_homepage_search, null);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_homepage_search_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv1.setText(datas.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv1 = null;
    }
}
