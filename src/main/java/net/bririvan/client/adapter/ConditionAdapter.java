/*
 * Drives a single-highlight filter list whose rows are plain maps. The row at currentPosition gets
 * the selected background, a non-null choose value shows a marker icon, and name supplies the
 * label. loadData and setCurrentPosition both change state and then call notifyDataSetChanged, so
 * the list redraws with the new data or highlight. Holder fields are filled by xUtils view
 * injection from their @ViewInject ids.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.bririvan.client.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConditionAdapter extends BaseAdapter {
    private ImageLoader imageLoader = null;
    private List<Map<String, Object>> datas = null;
    private Context context = null;

    /**
     * -1 matches no position, so no row is highlighted until setCurrentPosition is called.
     */
    private int currentPosition = -1;

    public ConditionAdapter(Context context, List<Map<String, Object>> datas) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.datas = (datas == null ? new ArrayList<Map<String, Object>>() : datas);
        this.context = context;

    }

    public void loadData(List<Map<String, Object>> datas) {
        this.datas = (datas == null ? new ArrayList<Map<String, Object>>() : datas);

        notifyDataSetChanged();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflating against parent with attachToRoot false applies the item's root layout
            // parameters without adding the view to the list itself.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_condition, parent, false);
            x.view().inject(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches run on every bind because a recycled row may still carry the highlight
        // from another position; for example, with currentPosition 2, only row 2 gets
        // item_selected_bg.
        if (position == this.currentPosition) {
            holder.itemLl.setBackgroundResource(R.drawable.item_selected_bg);
        } else {
            holder.itemLl.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        }

        Map<String, Object> map = this.datas.get(position);

        // Only presence matters: any non-null value, even Boolean false, shows the icon, while a
        // missing key or null value hides it.
        if (map.get("choose") != null) {
            holder.iv.setVisibility(View.VISIBLE);
        } else {
            holder.iv.setVisibility(View.GONE);
        }

        // The name value has to be a String or null, or this cast throws ClassCastException.
        holder.tv.setText((String) map.get("name"));

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.screening_condition_item_ll)
        private LinearLayout itemLl;
        @ViewInject(R.id.screening_condition_item_iv)
        private ImageView iv;
        @ViewInject(R.id.screening_condition_item_tv)
        private TextView tv;
    }
}
