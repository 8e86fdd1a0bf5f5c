/*
 * Binds a list of strings to single-text rows: each row inflates layoutId and puts its string into
 * the TextView with id textId. The public constructor uses the grid row layout, and the protected
 * one lets subclasses supply another layout. Rows are recycled through a ViewHolder stored in the
 * view's tag.
 */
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
 * 首页城市选择（最近搜索、热门城市）网格适配器，点击由GridView处理
 */
public class HomePageLocateGridViewAdapter extends BaseAdapter {

    private Context context = null;

    private List<String> datas = null;

    // 行布局和其中的文字控件
    private int layoutId;
    private int textId;

    public HomePageLocateGridViewAdapter(Context context, List<String> datas) {
        this(context, datas, R.layout.grid_item_homepage_locate, R.id.grid_item_homepage_locate_tv);
    }

    protected HomePageLocateGridViewAdapter(Context context, List<String> datas, int layoutId, int textId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
        this.textId = textId;
    }

    /**
     * Stores the given list rather than a copy and redraws; datas must not be null, because
     * getCount calls size on it.
     */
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
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            viewHolder.tv1 = (TextView) convertView.findViewById(textId);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries its holder in the tag, which skips another findViewById.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv1.setText(datas.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv1 = null;
    }
}
