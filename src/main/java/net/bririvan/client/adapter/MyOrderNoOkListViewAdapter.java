/*
 * Shows a user's orders of one status group as rows with the company logo drawn with rounded
 * corners, a status icon chosen by showCode, the company name, order number and time; tapping a
 * row opens NoOkOrientActivity for that order id. Images are set up once in the constructor,
 * getView reuses rows through a tagged ViewHolder, and update replaces the backing list and
 * redraws.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.mine.NoOkOrientActivity;
import net.bririvan.client.model.OrderModel;

public class MyOrderNoOkListViewAdapter extends BaseAdapter {

    private Context context = null;

    private List<OrderModel> datas = null;

    private ImageLoader imageLoader = null;

    private DisplayImageOptions options = null;

    public MyOrderNoOkListViewAdapter(Context context, List<OrderModel> datas) {
        this.context = context;
        this.datas = datas;
        initImageLoader();
    }

    /**
     * Swaps the list reference instead of merging; notifyDataSetChanged makes the widget re-read
     * the count and rows.
     */
    public void update(List<OrderModel> datas) {
        this.datas = datas;
        //给adapter增加数据通知adapter改变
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
        // Position doubles as id, so ids are not stable across update.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates list_item_myorder_nook, the same layout and ids MyOrderOkListViewAdapter
            // uses, so changing that layout affects both lists.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_myorder_nook, null);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.list_item_noOk_iv1);
            viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.list_item_noOk_iv2);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_noOk_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_noOk_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_noOk_tv3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the listener below reads this position's order id even after the row view is
        // reused.
        final OrderModel row = datas.get(position);

        imageLoader.displayImage(row.getCompanyImg(), viewHolder.iv1, options);

        // Only showCode 5 gets the weishanghuo icon; every other code, including unexpected ones,
        // falls to the yunshuzhong icon. Setting the icon in both branches keeps a recycled row
        // from showing the previous row's icon.
        if (5 == row.getShowCode()) {
            viewHolder.iv2.setImageResource(R.drawable.weishanghuo_icon1);
        } else {
            viewHolder.iv2.setImageResource(R.drawable.yunshuzhong_icon1);
        }

        viewHolder.tv1.setText(row.getCompanyName());
        viewHolder.tv2.setText(row.getOrderNo());
        viewHolder.tv3.setText(row.getTime());

        // 点击监听事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoOkOrientActivity.class);
                intent.putExtra("orderId", row.getOrderId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView iv1 = null;
        ImageView iv2 = null;
        TextView tv1 = null;
        TextView tv2 = null;
        TextView tv3 = null;
    }

    /**
     * Same stub, empty-URI and failure images and memory-only caching as the company list, plus
     * RoundedBitmapDisplayer(10), which draws the loaded bitmap with corners rounded to a radius
     * of 10 pixels. The singleton ImageLoader must be initialised before the first displayImage.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_empty_square_img)
                .showImageForEmptyUri(R.drawable.loading_empty_square_img)
                .showImageOnFail(R.drawable.loading_error_square_img)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }
}
