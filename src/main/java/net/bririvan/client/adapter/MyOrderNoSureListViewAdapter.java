/*
 * Lists orders whose quotes are not yet settled, one row per OrderModel with a type icon, a
 * departure-to-destination route, a quote status line, the order number and time. getView picks
 * the icon and the click target from the order type and the status text and colour from showCode,
 * reusing rows through a tagged ViewHolder; update replaces the list and triggers a redraw. No
 * images are fetched over the network here, so there is no image loader.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.mine.NoSureOrientActivity;
import net.bririvan.client.activity.mine.NoSureReservationActivity;
import net.bririvan.client.model.OrderModel;

public class MyOrderNoSureListViewAdapter extends BaseAdapter {

    private Context context = null;

    private List<OrderModel> datas = null;

    public MyOrderNoSureListViewAdapter(Context context, List<OrderModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * The new list replaces the old one by reference; the widget then re-queries getCount and
     * getView.
     */
    public void update(List<OrderModel> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public OrderModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and so are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_myorder_nosure, null);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.list_item_noSure_iv);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_noSure_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_noSure_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_noSure_tv3);
            viewHolder.tv4 = (TextView) convertView.findViewById(R.id.list_item_noSure_tv4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final because the click listener reads its type and id later.
        final OrderModel row = datas.get(position);

        // Type 1 gets the yu icon and any other value the ding icon; the route text is built the
        // same way in both branches, e.g. cities "A" and "B" give "A-B".
        if (1 == row.getType()) {
            viewHolder.iv1.setImageResource(R.drawable.yu_icon1);
            viewHolder.tv1.setText(row.getOrder_depart_city() + "-" + row.getOrder_des_city());
        } else {
            viewHolder.iv1.setImageResource(R.drawable.ding_icon1);
            viewHolder.tv1.setText(row.getOrder_depart_city() + "-" + row.getOrder_des_city());
        }

        // showCode 2, 3 and 4 each map to a fixed string, 2 and 3 in gray and 4 in orange. Every
        // other code shows the count from getShowNum before the gebaojia string, e.g. showNum 3
        // gives "3" then that string, in orange. Text and colour are set in every branch so a
        // recycled row never keeps the previous row's colour.
        if (2 == row.getShowCode()) {
            viewHolder.tv2.setText(context.getResources().getText(R.string.linggebaojia));
            viewHolder.tv2.setTextColor(context.getResources().getColor(R.color.gray_text_color));
        } else if (3 == row.getShowCode()) {
            viewHolder.tv2.setText(context.getResources().getText(R.string.duifangweibaojia));
            viewHolder.tv2.setTextColor(context.getResources().getColor(R.color.gray_text_color));
        } else if (4 == row.getShowCode()) {
            viewHolder.tv2.setText(context.getResources().getText(R.string.duifangyibaojia));
            viewHolder.tv2.setTextColor(context.getResources().getColor(R.color.orange_text_color));
        } else {
            viewHolder.tv2.setText(row.getShowNum() + "" + context.getResources().getText(R.string.gebaojia));
            viewHolder.tv2.setTextColor(context.getResources().getColor(R.color.orange_text_color));
        }

        viewHolder.tv3.setText(row.getOrderNo());
        viewHolder.tv4.setText(row.getTime());

        // 点击监听事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Same type test as the icon: type 1 opens NoSureReservationActivity, anything
                // else NoSureOrientActivity, both with only the order id as extra.
                if (1 == row.getType()) {
                    intent = new Intent(context, NoSureReservationActivity.class);
                } else {
                    intent = new Intent(context, NoSureOrientActivity.class);
                }

                intent.putExtra("orderId", row.getOrderId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView iv1 = null;
        TextView tv1 = null;
        TextView tv2 = null;
        TextView tv3 = null;
        TextView tv4 = null;
    }
}
