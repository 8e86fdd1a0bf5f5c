/*
 * Binds a list of CompanyModel rows to a list widget, one row per company showing its logo, name,
 * two counts with label text and its address; tapping a row opens CompanyDetailsActivity for that
 * company. The constructor sets up the shared image loader and display options once, getView
 * reuses row views through a tagged ViewHolder, and update swaps in a new list and asks the widget
 * to redraw. The list is held by reference, not copied, so it must be non-null before the widget
 * first asks for the count.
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

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.CompanyDetailsActivity;
import net.bririvan.client.model.CompanyModel;

public class IntermediaryLogisticsListViewAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and read strings, and also to start the detail activity from each row's
     * click listener.
     */
    private Context context = null;

    private List<CompanyModel> datas = null;

    private ImageLoader imageLoader = null;

    private DisplayImageOptions options = null;

    public IntermediaryLogisticsListViewAdapter(Context context, List<CompanyModel> datas) {
        this.context = context;
        this.datas = datas;
        initImageLoader();
    }

    /**
     * Replaces the reference rather than merging, so rows from the old list disappear;
     * notifyDataSetChanged then makes the widget call getCount and getView again.
     */
    public void update(List<CompanyModel> datas) {
        this.datas = datas;
        //给adapter增加数据通知adapter改变
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CompanyModel getItem(int position) {
        return datas.get(position);
    }

    /**
     * Ids are just positions, so they do not follow a company when update reorders or replaces the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null convertView means the widget has no recycled row to offer; the holder caches the
        // five child lookups so later reuses skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_intermediary_logistics, null);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.list_item_intermediaryLogistics_iv1);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_intermediaryLogistics_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_intermediaryLogistics_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_intermediaryLogistics_tv3);
            viewHolder.tv4 = (TextView) convertView.findViewById(R.id.list_item_intermediaryLogistics_tv4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Captured as final so the click listener below opens the company at this position.
        final CompanyModel row = datas.get(position);
        imageLoader.displayImage(row.getImg(), viewHolder.iv1, options);
        viewHolder.tv1.setText(row.getName());
        // Label string, then the count, then a literal unit; e.g. carNum 12 gives the huoche
        // string followed by "12辆".
        viewHolder.tv2.setText(context.getString(R.string.huoche) + row.getCarNum() + "辆");
        viewHolder.tv3.setText(context.getString(R.string.zhuanxian) + row.getPathNum() + "条");
        viewHolder.tv4.setText(row.getAddress());

        // 点击监听事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入公司详情
                Intent intent = new Intent(context, CompanyDetailsActivity.class);
                intent.putExtra("companyId", row.getCompanyId());
                intent.putExtra("name", row.getName());
                // The detail screen always receives false for this flag when opened from this
                // list.
                intent.putExtra("isHomePage", false);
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

    /**
     * ImageLoader is a process-wide singleton that must already be initialised with a
     * configuration before displayImage runs. The stub image shows while loading and also when the
     * URL is null or empty, the error image after a failed load; bitmaps are cached in memory
     * only, so they are downloaded again once the process ends.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_empty_square_img)
                .showImageForEmptyUri(R.drawable.loading_empty_square_img)
                .showImageOnFail(R.drawable.loading_error_square_img)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .build();
    }
}
