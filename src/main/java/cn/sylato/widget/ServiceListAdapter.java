/*
 * Backs an expandable list of services for sale. setData stores the services and the pay channel
 * and resets the selection map, and the group and child views read both on each bind. The group's
 * trial button carries the group position as its tag, so the shared listener can tell which
 * service was tapped. Each product's price is shown in dollars for PayPal and in yuan otherwise,
 * and its check image comes from statusHashMap.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.DeviceServiceJsonBean;

import com.service.pay.PayChannel;
import com.service.pay.json.product.Products;
import com.service.pay.json.product.ServiceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of the services on sale: a group is a service with a free-trial button (tagged
 * with the group position), its children are the service's products with their price in the
 * currency of the pay channel (dollars for PayPal, else yuan). statusHashMap holds, by product
 * id, whether the product is selected; setData marks every product unselected.
 */
public class ServiceListAdapter extends BaseExpandableListAdapter {

    /**
     * Public so the screen can flip a product's entry and then refresh; ids repeated across
     * services share one entry.
     */
    public HashMap<Integer, Boolean> statusHashMap = new HashMap<>();
    private List<ServiceList> serviceList = new ArrayList<>();
    /**
     * Stays null until setData, and any value other than PAYPAL shows prices in yuan.
     */
    private PayChannel payType;
    private Context mContext;
    private View.OnClickListener trialListener;

    /**
     * Only the context and the trial listener are kept.
     */
    public ServiceListAdapter(Context context, DeviceServiceJsonBean.Resp.DataBean service, View.OnClickListener trialListener) {
        this.mContext = context;
        this.trialListener = trialListener;
    }

    public void setData(List<ServiceList> list, PayChannel payType) {
        // A copy, so changes to the caller's list do not reach the adapter until the next setData.
        serviceList = new ArrayList<>(list);
        this.payType = payType;
        // Clearing first drops products that are no longer listed, so the map holds only the
        // current products.
        statusHashMap.clear();
        for (ServiceList service : serviceList) {
            for (Products p : service.getProducts()) {
                // Every product starts unselected, e.g. two services with three products each give
                // six false entries.
                statusHashMap.put(p.getId(), false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return serviceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has one child per product of its service.
        return serviceList.get(groupPosition).getProducts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return serviceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return serviceList.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups and are only positions, which matches hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so the list cannot treat them as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_service_list_title, null);
        }
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(serviceList.get(groupPosition).getIdent());
        // The tag and listener are set on every bind, because a recycled header may have held
        // another group.
        View trialButton = convertView.findViewById(R.id.trial_btn);
        trialButton.setTag(groupPosition);
        trialButton.setOnClickListener(trialListener);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_service_list_details, null);
        }
        // The price currency follows payType, e.g. PAYPAL shows "$" with the dollar amount, and
        // any other channel shows the yuan amount.
        Products product = serviceList.get(groupPosition).getProducts().get(childPosition);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(product.getName());
        ((TextView) convertView.findViewById(R.id.price_tv)).setText(payType == PayChannel.PAYPAL
                ? "$" + product.getAmount_usd() : "\uffe5" + product.getAmount_cny());
        // A product missing from the map counts as unselected, so no null is unboxed.
        Boolean selected = statusHashMap.get(product.getId());
        ((ImageView) convertView.findViewById(R.id.check_img)).setBackgroundResource(
                selected != null && selected ? R.mipmap.checked : R.mipmap.check);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so taps on product rows reach the list's child-click listener.
        return true;
    }
}
