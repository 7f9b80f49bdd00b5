/*
 * Lists the user's devices with their cloud service data and opens PayServiceActivity for a tapped
 * row. Each onResume sends the stored UUID and every registered device UID through DeviceApi. A
 * reply with code 0 and msg "success" replaces serviceInfos and the adapter data with the same
 * list, which keeps click positions aligned with what is shown.
 */
package cn.sylato.activity.my.cloudservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.ServiceDeviceListAdapter;

import com.cysatec.CameraSession;
import com.cysatec.api.DeviceApi;
import com.cysatec.cache.DeviceRegistry;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceServiceListActivity extends BaseActivity {
    @BindView(R.id.device_lv)
    public ListView deviceLv;
    ServiceDeviceListAdapter adapter;
    /**
     * Source for click positions; it must stay in the same order as the adapter's data.
     */
    List<DeviceServiceJsonBean.Resp.DataBean> serviceInfos = new ArrayList<>();
    DeviceApi httpClient = DeviceApi.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_cloud);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_cloud));
        initView();
    }

    private void initView() {
        adapter = new ServiceDeviceListAdapter(this);
        deviceLv.setAdapter(adapter);
        deviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes serviceInfos, which matches the adapter because both get the
                // same list on success.
                DeviceServiceJsonBean.Resp.DataBean bean=serviceInfos.get(i);
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("slist",bean);
                CameraSession session = DeviceRegistry.findByUid(bean.getUid());
                // Uses the nickname of a registered session for the UID, otherwise the raw UID.
                bundle.putString("name", session != null ? session.deviceInfo.nickName : bean.getUid());
                intent.putExtras(bundle);
                intent.setClass(DeviceServiceListActivity.this, PayServiceActivity.class);
                startActivity(intent);
            }
        });
    }
    private void getDeviceService(){
        DeviceServiceJsonBean bean = new DeviceServiceJsonBean();
        bean.setUuid(SharedPreferencesMaganger.getUUID(this));
        // UIDs are sent in registry order; with no devices an empty array is sent.
        int length=DeviceRegistry.getDevices().size();
        String[] uids = new String[length];
        for(int i=0;i<length;i++){
            uids[i] = DeviceRegistry.getDevices().get(i).uid;
        }
        bean.setUid(uids);
        httpClient.getDeviceService( this,bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("guo..","getDeviceService response:" + response.toString());
                dismissWaitDialog();
                // A non-zero code only dismisses the dialog and leaves the list as it was.
                if (response.optInt("code") == 0) {
                    DeviceServiceJsonBean.Resp result = new Gson().fromJson(response.toString(), DeviceServiceJsonBean.Resp.class);
                    String msg=result.getMsg();
                    if(msg.equals("success")){
                        List<DeviceServiceJsonBean.Resp.DataBean> dataBean=result.getData();
                        // Null data keeps the previous list.
                        if(dataBean!=null){
                            serviceInfos=dataBean;
                            adapter.setData(dataBean);
                        }
                    }else{
                        // Any msg other than "success" is shown to the user.
                        getHelper().showMessage(msg);
                    }
                }
            }
            @Override
            public void onFailure(Throwable error,  JSONObject response) {
                // On failure the list is left unchanged.
                dismissWaitDialog();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the payment screen.
        getDeviceService();
    }
}
