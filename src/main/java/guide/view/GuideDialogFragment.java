/*
 * Shows a queue of GuideConfig steps one at a time inside a full-screen, transparent dialog.
 * onStart sizes the window and, on the first start only, calls showNext. showNext takes the old
 * layer away, pops configs until it finds a visible one, and builds a GuideLayer for it with click
 * and listener wiring. When the queue runs out the dialog closes. A skip closes the dialog and
 * notifies the DismissListener.
 */
package guide.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GuideDialogFragment extends DialogFragment {

    private GuideConfig currentConfig;
    private GuideLayer currentLayer;
    private boolean started;
    /**
     * showNext removes entries from the head of this list. setConfigQueue stores the caller's list
     * itself, so the DialogBuilder's list is emptied as the guide runs.
     */
    private List<GuideConfig> configQueue = new ArrayList<>();
    private FrameLayout container;
    /**
     * Told only when the user skips, not when the queue runs out.
     */
    public DismissListener config;

    public GuideDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GuideViewDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here (false); DialogFragment attaches the returned view to the dialog.
        this.container = (FrameLayout) inflater.inflate(R.layout.layout_guide_container, container, false);
        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }

        // Full-screen window with a transparent background, so only the layers' mask dims the
        // activity behind.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The flag stops later onStart calls, such as returning from the background, from popping
        // a second config. dismiss clears it.
        if (!started) {
            started = true;
            showNext();
        }
    }

    /**
     * A null or empty queue is ignored, and the current list is kept.
     */
    public void setConfigQueue(List<GuideConfig> queue) {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        this.configQueue = queue;
    }

    public void setConfig(DismissListener listener) {
        this.config = listener;
    }

    // 显示下一个引导，供监听器调用
    public void next() {
        showNext();
    }


    private void showNext() {
        // 如果当前层已显示 说明是在向下移动
        if (currentLayer != null && currentLayer.shown) {
            // Paints the container with the mask color while the next layer waits for its target
            // to be measured. GuideLayer.showGuide clears this color once that layer is shown.
            container.setBackgroundColor(currentConfig == null ? Color.TRANSPARENT : currentConfig.getBackgroundColor());
            currentLayer.dismiss();
        }

        // Pops heads until a visible config is found or the queue is empty. Example: with [hidden,
        // shown] the first is thrown away and the second is used.
        do {
            // 取配置队列的头
            if (configQueue != null && !configQueue.isEmpty()) {
                currentConfig = configQueue.remove(0);
            } else {
                currentConfig = null;
            }
            // 不可见就继续取下一个
        } while (currentConfig != null && !currentConfig.isVisible());

        // 队列中 一个可显示的配置信息都没有 就直接退出
        if (currentConfig == null) {
            // This path does not notify the DismissListener; only onSkip does.
            dismiss();
            return;
        }

        // 以当前 config 生成 当前 layer
        GuideLayer layer = new GuideLayer(getContext(), currentConfig);
        // 为 Layer 绑定点击监听
        attachNextOnClick(layer);
        layer.setListener(new GuideLayer.Listener() {
            @Override
            public void onNext() {
                // Touch-through releases advance only when the current config is enabled.
                if (currentConfig != null && currentConfig.isEnabled()) {
                    next();
                }
            }

            @Override
            public void onSkip() {
                dismiss();
                if (config!=null)
                {
                    config.onGuideFinished();
                }
            }
        });
        // Added before show(), because show() defers the real display to a post on the target
        // view, which runs after layout.
        container.addView(layer);
        layer.show();
        currentLayer = layer;
    }

    // 对 监听绑定 的一系列操作
    private void attachNextOnClick(View tipView) {
        //绑定监听函数
        if (currentConfig == null || !currentConfig.isClickDismiss()) {
            return;
        }


        // GuideLayer extends Layout
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
    }

    @Override
    public void dismiss() {
        // Does nothing, and keeps all state, unless the context is an Activity that is not
        // finishing and the dialog is showing.
        if (!(getContext() instanceof Activity) || ((Activity) getContext()).isFinishing()) {
            return;
        }

        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }

        if (container != null) {
            // Removes the current layer, and clears the fields so the next showNext does not
            // dismiss a layer that is already gone.
            container.removeAllViews();
            this.currentConfig=null;
            this.currentLayer=null;
        }
        started = false;
        super.dismiss();
    }

    public static class DialogBuilder {
        private List<GuideConfig> configs = new ArrayList<>();
        private boolean cancelable;

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setConfig(GuideDialogFragment.DismissListener config) {
            this.config = config;
        }

        public GuideDialogFragment.DismissListener config;

        public DialogBuilder() {

        }

        //向 config 队列压入配置信息
        public DialogBuilder addConfig(@Nullable GuideConfig config) {
            // Null configs are dropped, so build() never queues a null.
            if (config == null) {
                return this;
            }
            configs.add(config);
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public GuideDialogFragment build() {
            GuideDialogFragment fragment = new GuideDialogFragment();
            // Hands over this builder's own list, so one DialogBuilder should build only one
            // fragment.
            fragment.setConfigQueue(configs);
            fragment.setCancelable(cancelable);
            fragment.setConfig(this.config);
            return fragment;
        }

    }

    //监听返回函数
    public interface DismissListener {
        void onGuideFinished();
    }


}
