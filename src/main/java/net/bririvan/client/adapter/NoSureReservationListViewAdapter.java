/*
 * Lists the quotes companies offered for one order and lets the user accept one by tapping its
 * button, which posts the order id, the stored user token, the company id and the offered amount
 * to the server. The adapter depends on its context being a NoSureReservationActivity: it stores
 * the request handle in that activity's cancelable field, shows and hides its loadDialog around
 * the request, and finishes the activity when the server reports success. Rows are reused through
 * a tagged ViewHolder, and update replaces the list and redraws.
 */
package net.bririvan.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.mine.NoSureReservationActivity;
import net.bririvan.client.model.OfferModel;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.http.RequestParams;

public class NoSureReservationListViewAdapter extends BaseAdapter {

    private Context context = null;

    /**
     * Each OfferModel carries the order id, company id and amount that reservationOffer sends.
     */
    private List<OfferModel> datas = null;

    public NoSureReservationListViewAdapter(Context context, List<OfferModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void update(List<OfferModel> datas) {
        this.datas = datas;
        //给adapter增加数据通知adapter改变
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public OfferModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position used as id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_nosure_reservation, null);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.list_item_reservation_tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.list_item_reservation_tv2);
            viewHolder.btn1 = (Button) convertView.findViewById(R.id.list_item_reservation_btn1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OfferModel row = datas.get(position);
        // Company name followed by the baojia string; tv2 gets the amount after a yuan sign, e.g.
        // offer "350" shows "￥350".
        viewHolder.tv1.setText(row.getCompanyName() + context.getString(R.string.baojia));
        viewHolder.tv2.setText("￥" + row.getOffer());
        // 点击监听事件
        viewHolder.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 预约
                reservationOffer(row.getOrderId(), row.getCompanyId(), row.getOffer());
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tv1 = null;
        TextView tv2 = null;
        Button btn1 = null;
    }

    /**
     * The token comes from the first UserInfoModel in the local database, so a user row must
     * already be stored. Integers become strings through "" + value; a null money would be sent as
     * the text "null".
     */
    private void reservationOffer(int orderId, int companyId, String money) {
        DbUtils db = new DbUtils(context);
        final UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Orderclient/MakeOffer");
        params.addBodyParameter("order_id", "" + orderId);
        params.addBodyParameter("token", userInfo.getToken());
        params.addBodyParameter("logistics_id", "" + companyId);
        params.addBodyParameter("money", "" + money);
        ((NoSureReservationActivity) context).cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject jo = JSONObject.parseObject(result);
                // Status 1 shows a success toast and finishes the activity; any other status shows
                // the server's message in an alert and leaves the screen open.
                switch (jo.getIntValue("status")) {
                    case 1:
                        CommonUtil.showToast(context, context.getResources().getString(R.string.ieshoubaojia_succeed_tips));
                        ((NoSureReservationActivity)context).finish();
                        break;
                    default:
                        // 请求失败
                        CommonUtil.showAlert(context, jo.getString("message"));
                }
            }

            @Override
            public void onStarted() {
                ((NoSureReservationActivity) NoSureReservationListViewAdapter.this.context).loadDialog.show();
            }

            @Override
            public void onFinished() {
                ((NoSureReservationActivity) NoSureReservationListViewAdapter.this.context).loadDialog.dismiss();
            }

            @Override
            public void onError(Throwable error, boolean isHttpError) {
                CommonUtil.showToast(NoSureReservationListViewAdapter.this.context, NoSureReservationListViewAdapter.this.context.getResources().getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }
}
