/*
 * Binds a list of ZhengCheDiaoDuModel rows to list_item_vehicle_scheduling rows for a ListView.
 * The constructor stores the list and builds the shared image options, update swaps the list and
 * redraws, and getView fills one recycled row per position. Each row shows an image through the
 * Universal Image Loader singleton, the name, four text fields each prefixed with a string
 * resource, and the route lines. The singleton must be initialized before the first getView, which
 * APP.onCreate does.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import net.bririvan.client.model.ZhengCheDiaoDuModel;

/**
 * 整车调度列表适配器
 */
public class VehicleSchedulingListViewAdapter extends BaseAdapter {

    private Context context = null;

    /**
     * Held by reference and must be non-null, because getCount, getItem and getView read it
     * directly.
     */
    private List<ZhengCheDiaoDuModel> datas = null;

    private ImageLoader imageLoader = null;

    /**
     * Built once in initImageLoader and shared by every row. It shows a placeholder square while
     * loading or for an empty URI and an error square on failure, and caches in memory only.
     */
    private DisplayImageOptions options = null;

    public VehicleSchedulingListViewAdapter(Context context, List<ZhengCheDiaoDuModel> datas) {
        this.context = context;
        this.datas = datas;
        initImageLoader();
    }

    /**
     * Replaces the whole list rather than appending; notifyDataSetChanged makes the ListView ask
     * getCount and getView again.
     */
    public void update(List<ZhengCheDiaoDuModel> datas) {
        this.datas = datas;
        //给adapter增加数据通知adapter改变
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ZhengCheDiaoDuModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a row across update calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Only a fresh view is inflated and searched with findViewById; a recycled view brings its
        // ViewHolder in its tag, so scrolling reuses the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_vehicle_scheduling, null);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.list_item_vehicleScheduling_iv1);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_vehicleScheduling_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_vehicleScheduling_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_vehicleScheduling_tv3);
            viewHolder.tv4 = (TextView) convertView.findViewById(R.id.list_item_vehicleScheduling_tv4);
            viewHolder.tv5 = (TextView) convertView.findViewById(R.id.list_item_vehicleScheduling_tv5);
            viewHolder.tv6 = (TextView) convertView.findViewById(R.id.list_item_vehicleScheduling_tv6);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ZhengCheDiaoDuModel row = datas.get(position);
        // Runs on every bind, recycled views included, so a reused ImageView gets the new row's
        // URL instead of keeping the old image.
        imageLoader.displayImage(row.getImg(), viewHolder.iv1, options);
        viewHolder.tv1.setText(row.getName());
        viewHolder.tv2.setText(context.getString(R.string.mine_chepaihao) + row.getPlatenum());
        viewHolder.tv3.setText(context.getString(R.string.mine_dianhua) + row.getPhone());
        viewHolder.tv4.setText(context.getString(R.string.mine_dizhi) + row.getAddress());
        viewHolder.tv5.setText(context.getString(R.string.mine_beizhu) + row.getRemark());
        // 线路，每条一行
        List<String> pathList = row.getPathList();
        // A null path list yields just the label; otherwise each entry sits on its own line, e.g.
        // [A, B] gives the label, A, a line break, B.
        viewHolder.tv6.setText(context.getString(R.string.mine_luxian)
                + (pathList != null ? TextUtils.join("\n", pathList) : ""));
        return convertView;
    }

    class ViewHolder {
        ImageView iv1 = null;
        TextView tv1 = null;
        TextView tv2 = null;
        TextView tv3 = null;
        TextView tv4 = null;
        TextView tv5 = null;
        TextView tv6 = null;
    }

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
