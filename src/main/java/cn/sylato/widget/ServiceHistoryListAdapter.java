/*
 * Lists a device's service orders. setData copies the orders and refreshes the list, and getView
 * writes each order's subject, trade number, price and paid state into a recycled row.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.util.UbiaUtil;

import com.service.pay.json.order.OrderList.DataBean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The service orders of a device: subject, trade number, amount (yuan in China, else dollars, as
 * the pay dialog shows it) and whether it still waits for payment (status "0").
 */
public class ServiceHistoryListAdapter extends BaseAdapter {

    /**
     * Kept separate from the caller's list, because setData copies the items into it.
     */
    private List<ListBean> orderList = new ArrayList<>();
    private Context mContext;

    public ServiceHistoryListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clears and refills the same list, so calling it with an empty list empties the view.
     */
    public void setData(List<ListBean> list) {
        orderList.clear();
        orderList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positional ids, which are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_service_history_list, null);
        }
        // The currency comes from the context on every bind: isCN picks the yuan amount with a
        // yuan sign, and anything else picks the dollar amount with "$". The status is turned to
        // text first, so 0 given either as a number or as "0" shows as unpaid, and every other
        // value shows as paid.
        ListBean order = orderList.get(position);
        ((TextView) convertView.findViewById(R.id.subject_tv)).setText(order.getSubject());
        ((TextView) convertView.findViewById(R.id.trade_no_tv)).setText(order.getTrade_no());
        ((TextView) convertView.findViewById(R.id.price_tv)).setText(UbiaUtil.isCN(mContext)
                ? "\uffe5" + order.getAmount_cny() : "$" + order.getAmount_usd());
        ((TextView) convertView.findViewById(R.id.status_tv)).setText(
                "0".equals(String.valueOf(order.getStatus())) ? R.string.pay_status_unpaid : R.string.pay_status_paid);
        // The row is returned with all four texts rewritten, so a recycled row shows no data from
        // the order it held before.
        return convertView;
    }
}
