/*
 * Shows the payment success screen. On creation it reports result 0 through the shared
 * PayCallbackHolder. The back button reports completion through the same holder and then closes
 * the screen.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;

import com.cysatec.callback.PayCallbackHolder;

public class PaySuccessActivity extends BaseActivity {
    @BindView(R.id.back_btn)
    public Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_success);
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so an activity that is created again reports the result again.
        PayCallbackHolder.getInstance().payResultCallback(0);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayCallbackHolder.getInstance().payCompleteCallback();
                finish();
            }
        });
    }
}
