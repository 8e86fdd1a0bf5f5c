/*
 * Binds a list of CarModel rows to list_item_carshow rows. Each row shows the car image, loaded
 * asynchronously through the shared Universal Image Loader, along with series and name, licence,
 * and two weights with a unit suffix. Tapping a row opens CarDetailsActivity for that car. The
 * constructor builds the image options once, and update swaps in a new list and asks the list to
 * redraw. Rows are recycled through a ViewHolder stored in the view tag, so getView must set every
 * field and the click listener for the current position on each call.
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
import net.bririvan.client.activity.homepage.CarDetailsActivity;
import net.bririvan.client.model.CarModel;

public class CarShowListViewAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Must be non-null whenever the list asks for getCount, since size is called on it directly;
     * update replaces this reference with the one passed in.
     */
    private List<CarModel> datas = null;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    public CarShowListViewAdapter(Context context, List<CarModel> datas) {
        this.context = context;
        this.datas = datas;

        initImageLoader();
    }

    public void update(List<CarModel> datas) {
        this.datas = datas;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public CarModel getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a holder; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_carshow, null);

            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.list_item_carShow_iv1);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_carShow_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_carShow_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_carShow_tv3);
            viewHolder.tv4 = (TextView) convertView.findViewById(R.id.list_item_carShow_tv4);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CarModel row = this.datas.get(position);

        // Shows the stub drawable while loading, the empty drawable for an empty URI and the error
        // drawable on failure, as set in initImageLoader.
        this.imageLoader.displayImage(row.getCarImg(),viewHolder.iv1, options);
        viewHolder.tv1.setText(row.getSeries() + " " + row.getName());
        viewHolder.tv2.setText(row.getLicence());
        // Each weight is concatenated with the string resource t as a suffix; for example, a car
        // weight of 5 gives 5 followed by that resource's text.
        viewHolder.tv3.setText(row.getCarWeight() + this.context.getResources().getString(R.string.t));
        viewHolder.tv4.setText(row.getLoadWeight() + this.context.getResources().getString(R.string.t));


        // The listener is replaced on every bind because a recycled row would otherwise still open
        // the car it showed before; row is final so the anonymous class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarShowListViewAdapter.this.context, CarDetailsActivity.class);
                intent.putExtra("series",row.getSeries());
                intent.putExtra("carId",row.getCarId());
                CarShowListViewAdapter.this.context.startActivity(intent);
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

    private void initImageLoader() {
        // Uses the process-wide loader singleton, which has to be initialized before displayImage
        // runs.
        this.imageLoader = ImageLoader.getInstance();
        // Images are cached in memory only, not on disk, and drawn with corners rounded to a
        // 10-pixel radius.
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_empty_square_img)
                .showImageForEmptyUri(R.drawable.loading_empty_square_img)
                .showImageOnFail(R.drawable.loading_error_square_img)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }
}
