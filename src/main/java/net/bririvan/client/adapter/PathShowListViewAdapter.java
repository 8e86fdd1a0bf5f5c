/*
 * Lists shipping routes, each row showing origin, destination, a count line, an expected-delivery
 * line and the values of getPrice and getGently, plus a button that opens
 * DirectionalSendOutActivity pre-filled with the route's company and path. getView reuses rows
 * through a tagged ViewHolder, and update replaces the list and asks the widget to redraw.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.DirectionalSendOutActivity;
import net.bririvan.client.model.PathModel;

public class PathShowListViewAdapter extends BaseAdapter {

    private Context context = null;

    private List<PathModel> datas = null;

    private ImageLoader imageLoader = null;

    private DisplayImageOptions options = null;

    public PathShowListViewAdapter(Context context, List<PathModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference instead of merging; notifyDataSetChanged makes the widget
     * re-read count and rows.
     */
    public void update(List<PathModel> datas) {
        this.datas = datas;
        //给adapter增加数据通知adapter改变
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public PathModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position used as id, so ids are not stable across update.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pathshow, null);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_pathShow_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_pathShow_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_pathShow_tv3);
            // tv4 is bound to the zhonghuo view and tv6 to the qinghuo view, so below tv4 shows
            // getPrice and tv6 shows getGently.
            viewHolder.tv4 = (TextView) convertView.findViewById(R.id.list_item_pathShow_zhonghuo_tv);
            viewHolder.tv6 = (TextView) convertView.findViewById(R.id.list_item_pathShow_qinghuo_tv);
            viewHolder.tv5 = (TextView) convertView.findViewById(R.id.list_item_pathShow_tv5);
            viewHolder.btn1 = (Button) convertView.findViewById(R.id.list_item_pathShow_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PathModel row = datas.get(position);
        viewHolder.tv1.setText(row.getFrom());
        viewHolder.tv2.setText(row.getTo());
        // Built from resource strings around the value: yueyun, then getNum, then dan; likewise
        // tv5 wraps getTime between yuji and songda.
        viewHolder.tv3.setText(context.getResources().getString(R.string.yueyun) + row.getNum() + context.getResources().getString(R.string.dan));
        viewHolder.tv5.setText(context.getString(R.string.yuji) + row.getTime() + context.getString(R.string.songda));
        viewHolder.tv6.setText(row.getGently());
        viewHolder.tv4.setText(row.getPrice());
        // 点击监听事件
        viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入立即托运
                Intent intent = new Intent(context, DirectionalSendOutActivity.class);
                intent.putExtra("companyId", row.getCompanyId());
                intent.putExtra("pathId", row.getPathId());
                intent.putExtra("name", row.getCompanyName());
                intent.putExtra("img", row.getCompanyImg());
                // The origin travels under the key "form", not "from", so the receiving activity
                // has to read that key.
                intent.putExtra("form", row.getFrom());
                intent.putExtra("to", row.getTo());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tv1 = null;
        TextView tv2 = null;
        TextView tv3 = null;
        TextView tv4 = null;
        TextView tv5 = null;
        TextView tv6 = null;
        Button btn1 = null;
    }
}
