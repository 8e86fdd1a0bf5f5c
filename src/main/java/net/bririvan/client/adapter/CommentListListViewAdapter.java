/*
 * Binds CommentModel rows to list_item_commentlist rows in one of two modes fixed at construction
 * by isMe. In the isMe mode, the title describes the user's own comment on an order and the image
 * is the company's. Otherwise, the title is the commenter's name and the image is the user's. Both
 * modes show time and content, and a tap opens CommentDetailsActivity with the whole comment and
 * the same mode flag. Images load through the shared Universal Image Loader with options built
 * once in the constructor.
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
import net.bririvan.client.activity.mine.CommentDetailsActivity;
import net.bririvan.client.model.CommentModel;

public class CommentListListViewAdapter extends BaseAdapter {
    private Context context = null;
    private List<CommentModel> datas = null;
    /**
     * Selects between the two display modes; nothing here changes it after construction, and it is
     * forwarded to the details screen.
     */
    private boolean isMe;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    public CommentListListViewAdapter(Context context, List<CommentModel> datas, boolean isMe) {
        this.context = context;
        this.datas = datas;
        this.isMe = isMe;

        initImageLoader();
    }

    /**
     * Replaces the list reference; it must not be null, because getCount calls size on it.
     */
    public void update(List<CommentModel> datas) {
        this.datas = datas;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public CommentModel getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means a fresh row is inflated and its views are cached in a holder;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_commentlist, null);

            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.list_item_commentList_iv1);

            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_commentList_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_commentList_tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.list_item_commentList_tv3);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentModel row = this.datas.get(position);


        if (this.isMe) {// own comments: show the order and the company image
            // The title is the wozaidingdan string, the order number and the pinglun string joined
            // with no separators.
            viewHolder.tv1.setText(this.context.getString(R.string.wozaidingdan) + row.getOrderNo() + this.context.getString(R.string.pinglun));
            // Both branches set the image, so a recycled row never keeps the previous row's
            // picture.
            this.imageLoader.displayImage(row.getCompanyImg(), viewHolder.iv1, this.options);
        } else {
            viewHolder.tv1.setText(row.getUserName());
            this.imageLoader.displayImage(row.getUserImg(), viewHolder.iv1, this.options);
        }

        viewHolder.tv2.setText(row.getTime());
        viewHolder.tv3.setText(row.getContent());

        // The listener is reset on every bind so a recycled row opens the comment it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentListListViewAdapter.this.context, CommentDetailsActivity.class);
                // Passes the model object itself, so CommentModel has to be Serializable or
                // Parcelable for this putExtra overload to compile.
                intent.putExtra("comment", row);
                intent.putExtra("isMe", CommentListListViewAdapter.this.isMe);
                CommentListListViewAdapter.this.context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView iv1 = null;
        TextView tv1 = null;
        TextView tv2 = null;
        TextView tv3 = null;
    }

    private void initImageLoader() {
        // Memory-only caching, 10-pixel rounded corners, and stub, empty and error drawables
        // shared by every row.
        this.imageLoader = ImageLoader.getInstance();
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
