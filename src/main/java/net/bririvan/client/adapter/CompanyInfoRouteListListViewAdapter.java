/*
 * Binds PathModel routes to list_item_companyinforoute rows showing origin, destination, an
 * estimated delivery time, getGently and the price. It has no click handling or image loading.
 * Rows are recycled through a ViewHolder kept in the view tag, and update swaps the backing list
 * and triggers a redraw.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.model.PathModel;

public class CompanyInfoRouteListListViewAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Must be non-null whenever the list asks for getCount, since size is read from it directly.
     */
    private List<PathModel> datas = null;

    public CompanyInfoRouteListListViewAdapter(Context context, List<PathModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void update(List<PathModel> datas) {
        this.datas = datas;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public PathModel getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means a new row is inflated and its views are cached; otherwise the
        // cached holder from the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_companyinforoute, null);

            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.list_item_companyInfo_route_iv1);

            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_companyInfo_route_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_companyInfo_route_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_companyInfo_route_tv3);
            viewHolder.tv4 = (TextView) convertView.findViewById(R.id.list_item_companyInfo_route_tv4);

            // tv5 is found by the id list_item_pathShow_zhonghuo_tv and receives the price.
            viewHolder.tv5 = (TextView) convertView.findViewById(R.id.list_item_pathShow_zhonghuo_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every text field is set on each bind, so a recycled row never shows a previous route.
        PathModel row = this.datas.get(position);

        viewHolder.tv1.setText(row.getFrom());
        viewHolder.tv2.setText(row.getTo());
        // The time is wrapped between the yuji and songda strings; for example, a time of 2 gives
        // the yuji text, 2, then the songda text.
        viewHolder.tv3.setText(this.context.getString(R.string.yuji) + row.getTime() + this.context.getString(R.string.songda));
        viewHolder.tv4.setText(row.getGently());
        viewHolder.tv5.setText(row.getPrice());

        return convertView;
    }

    class ViewHolder {
        ImageView iv1 = null;
        TextView tv1 = null;
        TextView tv2 = null;
        TextView tv3 = null;
        TextView tv4 = null;
        TextView tv5 = null;
    }
}
