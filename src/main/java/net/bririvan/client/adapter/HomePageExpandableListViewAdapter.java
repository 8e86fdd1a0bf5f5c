/*
 * Feeds a two-level ExpandableListView in which each group is a PathModel route and its children
 * are the CompanyModel entries from that route's getCompanyList. Group rows show the route as
 * from-to, plus two cargo labels and an arrow icon that follows the expanded state. Tapping a
 * group drives expansion through the contentElv reference, using lastClick to act like an
 * accordion. Child rows show company name, address, phone and a recommended marker, and only their
 * button navigates, opening CompanyDetailsActivity with the company and its route. update swaps
 * the list and asks for a redraw; ids are plain positions and not stable.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.CompanyDetailsActivity;
import net.bririvan.client.model.CompanyModel;
import net.bririvan.client.model.PathModel;

public class HomePageExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    /**
     * The list this adapter feeds; the group click listener expands and collapses groups on it
     * directly.
     */
    private ExpandableListView contentElv = null;
    private List<PathModel> datas = null;
    /**
     * Position of the group tapped last. It starts at 0, so the first tap on another group also
     * calls collapseGroup on group 0, which has no effect if group 0 is closed.
     */
    private int lastClick = 0;

    public HomePageExpandableListViewAdapter(Context context, ExpandableListView contentElv, List<PathModel> datas) {
        this.context = context;
        this.contentElv = contentElv;
        this.datas = datas;
    }

    public void update(List<PathModel> datas) {
        this.datas = datas;

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each route's company list must be non-null, since its size is read directly.
        return this.datas.get(groupPosition).getCompanyList().size();
    }

    @Override
    public PathModel getGroup(int groupPosition) {
        return this.datas.get(groupPosition);
    }

    @Override
    public CompanyModel getChild(int groupPosition, int childPosition) {
        return this.datas.get(groupPosition).getCompanyList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay attached to the same route across update.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.elv_group_item_homepage, null);

            viewHolder.elv_group_item_tv = (TextView) convertView.findViewById(R.id.elv_group_item_tv);

            viewHolder.list_item_pathShow_qinghuo_tv = (TextView) convertView.findViewById(R.id.list_item_pathShow_qinghuo_tv);
            viewHolder.list_item_pathShow_zhonghuo_tv = (TextView) convertView.findViewById(R.id.list_item_pathShow_zhonghuo_tv);

            viewHolder.elv_group_item_iv = (ImageView) convertView.findViewById(R.id.elv_group_item_iv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is set in both states because a recycled group row may carry the other icon.
        if (isExpanded) {
            viewHolder.elv_group_item_iv.setImageResource(R.drawable.down_icon1);
        } else {
            viewHolder.elv_group_item_iv.setImageResource(R.drawable.right_icon1);
        }

        PathModel row = this.datas.get(groupPosition);
        // For example, a route from A to B shows A-B.
        viewHolder.elv_group_item_tv.setText(row.getFrom() + "-" + row.getTo());
        viewHolder.list_item_pathShow_qinghuo_tv.setText(row.getGently());
        viewHolder.list_item_pathShow_zhonghuo_tv.setText(row.getWeighty());

        // getGently must not be null. An empty value hides its label with INVISIBLE, which keeps
        // the label's space in the row, and both branches run because rows are recycled.
        if (row.getGently().equals("")) {
            viewHolder.list_item_pathShow_qinghuo_tv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.list_item_pathShow_qinghuo_tv.setVisibility(View.VISIBLE);
        }
        if (row.getWeighty().equals("")) {

        }

        // Worked example from the start state, with lastClick at 0: tapping group 2 collapses
        // group 0 and expands 2. Tapping 2 again finds it expanded and collapses it, and a third
        // tap expands it again. Tapping group 1 after that collapses 2 and expands 1.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same group as last time: toggle it according to its current expanded state.
                if (HomePageExpandableListViewAdapter.this.lastClick == groupPosition) {
                    if (HomePageExpandableListViewAdapter.this.contentElv.isGroupExpanded(groupPosition)) {
                        HomePageExpandableListViewAdapter.this.contentElv.collapseGroup(groupPosition);
                    } else if (!HomePageExpandableListViewAdapter.this.contentElv.isGroupExpanded(groupPosition)) {
                        HomePageExpandableListViewAdapter.this.contentElv.expandGroup(groupPosition);
                    }

                } else {
                    // Different group: close the previously tapped group before opening this one.
                    HomePageExpandableListViewAdapter.this.contentElv.collapseGroup(HomePageExpandableListViewAdapter.this.lastClick);
                    HomePageExpandableListViewAdapter.this.contentElv.expandGroup(groupPosition);
                }

                // Recorded after the toggle so the next tap compares against this group.
                HomePageExpandableListViewAdapter.this.lastClick = groupPosition;
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        if (convertView == null) {
            childViewHolder = new ChildViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.elv_child_item_homepage, null);

            childViewHolder.elv_child_item_tv1 = (TextView) convertView.findViewById(R.id.elv_child_item_tv1);
            childViewHolder.elv_child_item_tv2 = (TextView) convertView.findViewById(R.id.elv_child_item_tv2);
            childViewHolder.elv_child_item_tv3 = (TextView) convertView.findViewById(R.id.elv_child_item_tv3);
            childViewHolder.elv_child_item_btn = (Button) convertView.findViewById(R.id.elv_child_item_btn);
            childViewHolder.elv_child_item_tv_t = (TextView) convertView.findViewById(R.id.elv_child_item_tv_t);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // row is final so the button listener can capture it; groupPosition is final for the same
        // reason.
        final CompanyModel row = this.datas.get(groupPosition).getCompanyList().get(childPosition);

        // getIs_recommend must be non-null. Only the exact string 1 shows the marker, and any
        // other value hides it with INVISIBLE.
        if (row.getIs_recommend().equals("1")) {
            childViewHolder.elv_child_item_tv_t.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.elv_child_item_tv_t.setVisibility(View.INVISIBLE);
        }
        childViewHolder.elv_child_item_tv1.setText(row.getName());
        childViewHolder.elv_child_item_tv2.setText(row.getAddress());
        childViewHolder.elv_child_item_tv3.setText(row.getPhone());

        // The listener is reset on each bind so a recycled child row opens its current company
        // rather than a previous one.
        childViewHolder.elv_child_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageExpandableListViewAdapter.this.context, CompanyDetailsActivity.class);
                intent.putExtra("companyId",row.getCompanyId());
                intent.putExtra("name",row.getName());
                intent.putExtra("is_recommend",row.getIs_recommend());
                // The route extras are read from datas when the button is tapped, not when the row
                // is bound, so they come from whatever list is current at that moment.
                intent.putExtra("pathId",HomePageExpandableListViewAdapter.this.datas.get(groupPosition).getPathId());
                // The origin is stored under the key form, and isHomePage is always true from this
                // screen.
                intent.putExtra("form", HomePageExpandableListViewAdapter.this.datas.get(groupPosition).getFrom());
                intent.putExtra("to", HomePageExpandableListViewAdapter.this.datas.get(groupPosition).getTo());
                intent.putExtra("isHomePage",true);
                HomePageExpandableListViewAdapter.this.context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps children from being selected as list items, so navigation from a
        // child goes only through its button.
        return false;
    }

    class ViewHolder {
        TextView list_item_pathShow_qinghuo_tv = null;
        TextView list_item_pathShow_zhonghuo_tv = null;
        TextView elv_group_item_tv = null;
        ImageView elv_group_item_iv = null;
    }

    class ChildViewHolder {
        TextView elv_child_item_tv1 = null;
        TextView elv_child_item_tv2 = null;
        TextView elv_child_item_tv3 = null;
        Button elv_child_item_btn = null;
        TextView elv_child_item_tv_t = null;
    }
}
