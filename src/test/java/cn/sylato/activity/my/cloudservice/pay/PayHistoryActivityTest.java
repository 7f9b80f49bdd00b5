package cn.sylato.activity.my.cloudservice.pay;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.host.CloudStandIn;

import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.A1;
import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.signInWithCameras;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.lastOrder;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.open;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.order;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayHistoryActivityTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        DeviceRegistry.devices.clear();
        DeviceRegistry.devices.addAll(new DeviceStore(signInWithCameras()).getLocalDevices());
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void listsTheOrdersAndPaysAnUnpaidOneThatTheWalletCancels() throws Exception {
        PayServiceActivity pay = open(A1);
        order(pay, 0).dismiss();
        String tradeNo = lastOrder(A1).getString("trade_no");
        assertTrue(pay.rightTv.isShown());
        pay.rightTv.performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        PayHistoryActivity history = Robolectric.buildActivity(PayHistoryActivity.class, intent).setup().get();
        ListAdapter rows = history.historyLv.getAdapter();
        assertTrue(CloudStandIn.await(() -> rows.getCount() > 0
                && tradeNo.equals(((TextView) rows.getView(rows.getCount() - 1, null, history.historyLv).findViewById(R.id.trade_no_tv)).getText().toString())));
        int last = rows.getCount() - 1;
        View row = rows.getView(last, null, history.historyLv);
        assertEquals(history.getString(R.string.pay_status_unpaid), ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
        history.historyLv.performItemClick(row, last, last);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn).performClick();
        assertEquals(PayFailedActivity.class.getName(), started(history).getComponent().getClassName());
        assertEquals("0", lastOrder(A1).getString("status"));
    }
}
