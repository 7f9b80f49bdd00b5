/*
 * Screen shown after a failed payment. On each creation it reports -1 to PayCallbackHolder, and
 * both of its buttons only close it.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;

import com.cysatec.callback.PayCallbackHolder;

public class PayFailedActivity extends BaseActivity{
    @BindView(R.id.back_btn)
    public Button backBtn;
    @BindView(R.id.continue_btn)
    public Button contiuneBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failed);
        // The failure result is sent as soon as the screen is created, before any button is
        // pressed.
        PayCallbackHolder.getInstance().payResultCallback(-1);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayFailedActivity.this.finish();
            }
        });
        // Continue does the same as back and simply finishes.
        contiuneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayFailedActivity.this.finish();
            }
        });
    }
}
