/*
 * Binds MessageModel rows to a title, a time, an unread dot and a delete button, recycling views
 * through a tagged ViewHolder. Tapping a row opens MessageDetailsActivity with the message id and
 * row position. The delete button casts context to MessageCenterActivity and calls its delMessage
 * with the id and position, so the adapter must be built with that activity. update swaps in the
 * new list reference and redraws.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.mine.MessageCenterActivity;
import net.bririvan.client.activity.mine.MessageDetailsActivity;
import net.bririvan.client.model.MessageModel;

/**
 * 消息中心列表适配器，context 必须是 MessageCenterActivity
 */
public class MessageCenterListViewAdapter extends BaseAdapter {

    private Context context = null;

    private List<MessageModel> datas = null;

    public MessageCenterListViewAdapter(Context context, List<MessageModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * datas must not be null, because getCount calls size on it.
     */
    public void update(List<MessageModel> datas) {
        this.datas = datas;
        //给adapter增加数据通知adapter改变
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MessageModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message_center, null);
            viewHolder.redDot_iv = (ImageView) convertView.findViewById(R.id.list_item_messageCenter_redDot_iv);
            viewHolder.title_tv = (TextView) convertView.findViewById(R.id.list_item_messageCenter_title_tv);
            viewHolder.time_tv = (TextView) convertView.findViewById(R.id.list_item_messageCenter_time_tv);
            viewHolder.del_btn = (Button) convertView.findViewById(R.id.list_item_messageCenter_del_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MessageModel row = datas.get(position);
        viewHolder.title_tv.setText(row.getTitle());
        viewHolder.time_tv.setText(row.getTime());
        // 未读（readStatus 为 0）显示红点
        if (Integer.valueOf(0).equals(row.getReadStatus())) {
            viewHolder.redDot_iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redDot_iv.setVisibility(View.INVISIBLE);
        }

        // 点击进入消息详情
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageDetailsActivity.class);
                intent.putExtra("messageId", row.getMessageId());
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        // 删除单条消息
        viewHolder.del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MessageCenterActivity) context).delMessage(String.valueOf(row.getMessageId()), position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView redDot_iv = null;
        TextView title_tv = null;
        TextView time_tv = null;
        Button del_btn = null;
    }
}
