/*
 * Builds and shows the app's modal dialogs from layout resources through one lazily created shared
 * instance: confirm prompts, a one-button tip, a start/end time-range picker, a month calendar, a
 * flow tip showing dates and a remaining value, and permission and privacy prompts. Each show
 * method inflates a layout, wires click listeners and calls show(), reporting choices back through
 * the listener interfaces declared at the top. Four show methods store their dialog in the shared
 * dialog field, and the default dismiss handlers and dismiss() read that field when they run. The
 * time picker and calendar keep their working values in instance fields shared with their
 * listeners.
 */
package com.cysatec.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.util.ActivityHelper;

import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.CalendarView.OnDateChangeListener;
import com.haibin.calendarview.CalendarView.OnDateSelectedListener;
import com.othershe.calendarview.bean.DateBean;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

public class DialogHelper {
    public interface PermissionListener {
        void onConfirm();

        void onCancel();
    }

    public interface UserAgreementListener {
        void onConfirm();

        void onCancel();

        void onLinkClick(String url);
    }

    public interface TimeSelectListener {
        void onTimeSelected(int index, int beginHour, int beginMin, int endHour, int endMin);
    }

    public interface CalendarListener {
        void onPreviousMonth();

        void onNextMonth();

        void onConfirm();
    }

    public interface FlowListener {
        void onRecharge();
    }

    PopupWindow popupWindow = null;
    static DialogHelper instance;
    /**
     * Overwritten by showConfirmIconDialog, showConfirmDialogWithCancel, showTextTipDialog and
     * showFlowTipDialog. Their default handlers read this field when clicked, so a click dismisses
     * whichever dialog was stored last.
     */
    public Dialog dialog;
    /**
     * Null until one of the four dialog-storing show methods has run.
     */
    public Dialog getDialog(){return dialog;}
    /**
     * The whole method is synchronized, so the first call creates the single instance and every
     * later call returns that same object.
     */
    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            synchronized (DialogHelper.class) {
                if (instance == null) {
                    instance = new DialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The comfirm button gets okText and the caller's listener, while comfirm_del_device_cancel
     * only dismisses.
     */
    public void showConfirmIconDialog(Context context, int img, String okText, String text, View.OnClickListener onClickListener) {
        // The img argument is not read here. The confirm button gets only the caller's listener,
        // so that listener must dismiss the dialog itself if it should close.
        dialog = new Dialog(context, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_comfirm_icon, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageTv = view.findViewById(R.id.comfirm_del_device_content3);
        TextView cancelTv = view.findViewById(R.id.comfirm_del_device_cancel);
        TextView confirmTv = view.findViewById(R.id.comfirm_del_device_comfirm);
        confirmTv.setTextColor(context.getResources().getColor(R.color.theme_color));
        confirmTv.setText(okText);
        messageTv.setText(text);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelTv.setTextColor(context.getResources().getColor(R.color.theme_color));
        confirmTv.setOnClickListener(onClickListener);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Passing a null cancel listener selects the default cancel handler, which only dismisses.
     */
    public void showConfirmDialog(Context context, String title, String okText, String messageText, View.OnClickListener clickListener) {
        showConfirmDialogWithCancel(context, title, okText, messageText, clickListener, null);
    }

    /**
     * A null title or messageText hides that view; setText(null) still runs but only clears the
     * hidden text.
     */
    public void showConfirmDialogWithCancel(Context context, String title, String okText, String messageText, View.OnClickListener clickListener, View.OnClickListener cancelClickListener) {
        dialog = new Dialog(context, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_comfirm, null);
        dialog.setCanceledOnTouchOutside(false);

        TextView contentTv = view.findViewById(R.id.comfirm_del_device_content);
        TextView content2Tv = view.findViewById(R.id.comfirm_del_device_content2);
        TextView messageTv = view.findViewById(R.id.comfirm_del_device_content3);
        TextView cancelBtn = view.findViewById(R.id.comfirm_del_device_cancel);
        TextView okBtn = view.findViewById(R.id.comfirm_del_device_comfirm);
        // The two upper content views are always hidden. The dialog shows only the title and the
        // message.
        contentTv.setVisibility(View.GONE);
        content2Tv.setVisibility(View.GONE);
        messageTv.setVisibility(View.VISIBLE);
        okBtn.setTextColor(context.getResources().getColor(R.color.theme_color));
        okBtn.setText(okText);
        TextView textTitle = view.findViewById(R.id.text_title);
        // Title and messageTv are hidden only for null, an empty string keeps them visible but blank.
        if (title == null) {
            textTitle.setVisibility(View.GONE);
        }
        textTitle.setText(title);
        if (messageText == null) {
            messageTv.setVisibility(View.GONE);
        }
        messageTv.setText(messageText);
        // A non-null cancel listener replaces the default dismissal entirely, so that listener has
        // to dismiss the dialog itself.
        if (cancelClickListener == null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            cancelBtn.setOnClickListener(cancelClickListener);
        }

        cancelBtn.setTextColor(context.getResources().getColor(R.color.theme_color));
        // The OK listener is attached as given and nothing dismisses the dialog for it.
        okBtn.setOnClickListener(clickListener);
        dialog.setContentView(view);
        dialog.show();
    }

    public Dialog showTextTipDialog(Context context, String text, String btn, View.OnClickListener clickListener){
        dialog = new Dialog(context, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_text_tip, null);
        dialog.setCanceledOnTouchOutside(false);
        // With both outside touch and back-key cancel turned off, the single button is the only
        // way to close this dialog.
        dialog.setCancelable(false);
        TextView tv = view.findViewById(R.id.text_title);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        TextView cancel_btn = view.findViewById(R.id.cancel_btn);
        cancel_btn.setText(btn);
        // A caller-supplied listener replaces the default dismiss, so it must close the dialog
        // itself, as showLoginFailedDialog does.
        if (clickListener == null){
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else {
            cancel_btn.setOnClickListener(clickListener);
        }
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }
    /**
     * Working copy of the time range, shared by the four picker listeners and the confirm handler
     * and reset from the arguments on every show.
     */
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;

    public Dialog dateTimePickerDialog;
    /**
     * Keeps start no later than end while the user scrolls. Each listener acts only once its
     * picker settles to idle, and it updates these fields itself next to every setValue call, so
     * the fields stay in step with the wheels.
     */
    public void showTimePickerDialog(Context context, int index, int sH, int sM, int eH, int eM, TimeSelectListener timeSelectListener) {
        startHour = sH;
        startMinute = sM;
        endHour = eH;
        endMinute = eM;
        dateTimePickerDialog = new Dialog(context, R.style.Theme_Transparent);

        View view = dateTimePickerDialog.getLayoutInflater().inflate(R.layout.dialog_numberpicker, null);
        // Touching outside closes the picker without calling timeSelectListener.
        dateTimePickerDialog.setCanceledOnTouchOutside(true);
        dateTimePickerDialog.setContentView(view);
        final NumberPicker numberPickerS = view.findViewById(R.id.number_picker_start_hour);
        numberPickerS.setValue(startHour);
        final NumberPicker numberPickerSM = view.findViewById(R.id.number_picker_start_min);
        numberPickerSM.setValue(startMinute);
        final NumberPicker numberPicker = view.findViewById(R.id.number_picker_end_hour);
        numberPicker.setValue(endHour);
        final NumberPicker numberPickerM = view.findViewById(R.id.number_picker_end_min);
        numberPickerM.setValue(endMinute);
        // Moving the start later pushes the end forward. For example, with start 10:30 and end
        // 09:00, settling the start hour on 10 sets endHour to 10, and then 30 > 0 sets endMinute
        // to 30, giving 10:30–10:30.
        numberPickerS.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker picker, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.d("com.example.app", String.format(Locale.US, "newVal: %d", picker.getValue()));
                    startHour = picker.getValue();
                    if (startHour > endHour) {
                        endHour = startHour;
                        numberPicker.setValue(endHour);
                    }
                    if (startHour == endHour && startMinute > endMinute) {
                        endMinute = startMinute;
                        numberPickerM.setValue(endMinute);
                    }
                }
            }
        });
        numberPickerSM.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker picker, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.d("com.example.app", String.format(Locale.US, "newVal: %d", picker.getValue()));
                    startMinute = picker.getValue();
                    if (startHour == endHour) {
                        if (startMinute > endMinute) {
                            endMinute = startMinute;
                            numberPickerM.setValue(endMinute);
                        }
                    }
                }
            }
        });
        // Moving the end earlier pulls the start back, the mirror of the start-hour rule.
        numberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker picker, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.d("com.example.app", String.format(Locale.US, "newVal: %d", picker.getValue()));
                    endHour = picker.getValue();
                    if (startHour > endHour) {
                        startHour = endHour;
                        numberPickerS.setValue(startHour);
                    }
                    if (startHour == endHour && startMinute > endMinute) {
                        startMinute = endMinute;
                        numberPickerSM.setValue(startMinute);
                    }
                    // An end hour of 24 forces the end minute to 0, so 24:00 is the latest end
                    // that can be picked.
                    if (endHour == 24) {
                        endMinute = 0;
                        numberPickerM.setValue(0);
                    }
                }
            }
        });
        numberPickerM.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker picker, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.d("com.example.app", String.format(Locale.US, "newVal: %d", picker.getValue()));
                    endMinute = picker.getValue();
                    if (startHour == endHour) {
                        if (startMinute > endMinute) {
                            startMinute = endMinute;
                            numberPickerSM.setValue(startMinute);
                        }
                    }
                    // This repeats the hour-24 rule after a minute scroll, which overrides any
                    // minute the user chose while the end hour is 24.
                    if (endHour == 24) {
                        endMinute = 0;
                        numberPickerM.setValue(0);
                    }
                }
            }
        });
        Button confirm = view.findViewById(R.id.btn_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty range, with start equal to end, is refused with a toast built on the
                // application context, and the dialog stays open. Otherwise it dismisses first and
                // then reports the range, passing index back unchanged.
                if (startHour == endHour && startMinute == endMinute) {
                    ActivityHelper activityHelper = new ActivityHelper(UbiaApplication.context);
                    activityHelper.showMessage(R.string.setting_pir_active_same);
                } else {
                    dateTimePickerDialog.dismiss();
                    timeSelectListener.onTimeSelected(index, startHour, startMinute, endHour, endMinute);
                }
            }
        });
        dateTimePickerDialog.show();
    }


    /**
     * Built on the first call only and reused afterwards. Its listeners keep the context, dateBean
     * and calendarListener of that first call, so later arguments for those are not used.
     */
    public Dialog calendarDialog;

    public CalendarView calendarView;
    int calendarMonth;
    /**
     * calendarListener must be non-null if the month arrows are used, because their handlers call
     * it without a check.
     */
    public void showCalendarDialog(Context context, DateBean dateBean, int calendarCount, CalendarListener calendarListener){
        // Reset on every call, even when the dialog is reused, so the arrows step from the
        // caller's count.
        this.calendarMonth = calendarCount;
        if(calendarDialog == null) {
            calendarDialog = new Dialog(context, R.style.Theme_Transparent);
            View view = calendarDialog.getLayoutInflater().inflate(R.layout.dialog_calendar, null);
            calendarDialog.setCanceledOnTouchOutside(false);
            TextView calendarTitle = view.findViewById(R.id.calendar_title);
            ImageView nextCalendarTV = view.findViewById(R.id.next_month);
            ImageView lastCalendarTV = view.findViewById(R.id.last_month);
            Button ok = view.findViewById(R.id.calendar_ok);
             calendarView = view.findViewById(R.id.calendarView);

            // The title starts at the calendar view's current year and month.
            calendarTitle.setText(String.format("%s/%s", String.valueOf(calendarView.getCurYear()), String.valueOf(calendarView.getCurMonth())));
            calendarView.setOnDateChangeListener(new OnDateChangeListener() {
                @Override
                public void onDateChange(int year, int month, int day, String label, String scheme) {
                    Log.d("alex..onDateChange", String.format("%s/%s", String.valueOf(year), String.valueOf(month)));
                    // A change of the shown date writes year, month and day into dateBean, so the
                    // caller reads the chosen date from its own DateBean.
                    dateBean.setSolar(year, month, day);
                    calendarTitle.setText(String.format("%s/%s", String.valueOf(year), String.valueOf(month)));
                }

                @Override
                public void onYearChange(int year) {}
            });
            nextCalendarTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // calendarMonth is a running offset handed to scrollToMonth, incremented
                    // before the call; it is not clamped.
                    calendarView.scrollToMonth(++calendarMonth);
                    // The view scrolls before the listener hears of the change, so the listener
                    // sees the new month already on screen.
                    calendarListener.onNextMonth();
                }
            });
            lastCalendarTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.scrollToMonth(--calendarMonth);
                    calendarListener.onPreviousMonth();
                }
            });
            calendarView.setOnDateSelectedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(int year, int month, int day, String label, String scheme) {
                    Log.d("alex..onDateChangeSelected", String.format("%s/%s/%s", year, month, day));
                    calendarTitle.setText(String.format("%s/%s", String.valueOf(year), String.valueOf(month)));
                    dateBean.setSolar(year, month, day);
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarDialog.dismiss();
                    // Confirm tolerates a null listener and only dismisses in that case.
                    if (calendarListener != null){
                        calendarListener.onConfirm();
                    }
                }
            });
            calendarDialog.setContentView(view);
        }
        calendarDialog.show();
    }

    /**
     * Null until showCalendarDialog has run at least once.
     */
    public CalendarView getCalendarView() {
        if (calendarView != null){
            return calendarView;
        }
        return null;
    }

    /**
     * Acts only on the last dialog kept in the dialog field. The time picker, calendar, permission
     * and privacy dialogs are never stored there. At least one dialog-storing show method must
     * have run first, because the field is null before that.
     */
    public void dismiss(){
        getDialog().dismiss();
    }

    public void showLoginFailedDialog(Activity activity) {
        if (activity != null) {
            // Posting to the UI thread lets this be called from a background thread. A null
            // activity shows nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTextTipDialog(activity, activity.getString(R.string.login_fail), activity.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses through the shared field, which here holds the tip dialog
                            // just created.
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    public void showFlowTipDialog(Context context, String leftFlow, String startDate, String endDate, boolean showRecharge, FlowListener flowListener){
        dialog = new Dialog(context, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_flow_2_tip, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView startDateTV = view.findViewById(R.id.start_date_tv);
        startDateTV.setText(startDate);
        TextView endDateTV = view.findViewById(R.id.end_date_tv);
        endDateTV.setText(endDate);
        TextView leftFlowTV = view.findViewById(R.id.left_flow_tv);
        leftFlowTV.setText(leftFlow);
        TextView okBtn = view.findViewById(R.id.flow_ok_tv);
        TextView rechargeTV = view.findViewById(R.id.flow_recharge_tv);
        // When showRecharge is false, both the recharge button and its separator are hidden,
        // leaving only OK.
        if(!showRecharge) {
            rechargeTV.setVisibility(View.GONE);
            view.findViewById(R.id.separator).setVisibility(View.GONE);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismisses before calling flowListener, which must be non-null whenever the recharge
        // button is shown.
        rechargeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                flowListener.onRecharge();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public void showPermissionDialog(Context context, PermissionListener permissionListener) {
        // Kept in a local variable rather than the shared field, so dismiss() and getDialog()
        // never reach it.
        Dialog permissionDialog = new Dialog(context, R.style.Theme_Transparent);
        View view = permissionDialog.getLayoutInflater().inflate(R.layout.dialog_permission, null);
        permissionDialog.setCanceledOnTouchOutside(false);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView okBtn = view.findViewById(R.id.ok_btn);

        // Cancel notifies the listener before dismissing, while OK dismisses first. Cancel calls
        // the listener without a null check, so permissionListener must be non-null.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionListener.onCancel();
                permissionDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                if (permissionListener != null){
                    permissionListener.onConfirm();
                }
            }
        });
        permissionDialog.setContentView(view);
        permissionDialog.show();

    }

    public void showPrivacyDialog(Context context, UserAgreementListener userAgreementListener) {
        // This local variable shadows the field of the same name, so the handlers below close this
        // privacy dialog and leave the shared field untouched.
        Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_private, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView okBtn = view.findViewById(R.id.ok_btn);
        TextView tipTV = view.findViewById(R.id.text);

        SpannableString spTip = new SpannableString(context.getString(R.string.protocol_tip_head));
        SpannableString sp1 = new SpannableString("《" + context.getString(R.string.register_protocol_title_1) + "》");
        SpannableString spAn = new SpannableString(context.getString(R.string.protocol_and));
        SpannableString sp2 = new SpannableString("《" + context.getString(R.string.register_protocol_title_2) + "》");
        SpannableString spEnd = new SpannableString(context.getString(R.string.protocol_end));

        // The clickable span covers the whole bracketed title, from 0 to the title's length. A
        // click builds the URL by formatting the term_service_url resource with a fixed argument
        // and hands it to the listener instead of opening it.
        sp1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = String.format(context.getString(R.string.term_service_url), "ubellplus");
                userAgreementListener.onLinkClick(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = String.format(context.getString(R.string.privacy_url), "ubellplus");
                userAgreementListener.onLinkClick(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, 0, sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The five parts are appended after any text the layout already set, in the order head,
        // first link, conjunction, second link, end.
        tipTV.append(spTip);
        tipTV.append(sp1);
        tipTV.append(spAn);
        tipTV.append(sp2);
        tipTV.append(spEnd);
        // Without LinkMovementMethod, the TextView would not deliver clicks to the two
        // ClickableSpans.
        tipTV.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){ //表示按返回键 时的操作
                    if (userAgreementListener != null){
                        userAgreementListener.onCancel();
                    }
                }
                // Returning false leaves the key unconsumed, so the default back handling still
                // closes the dialog after onCancel runs. Because the check is for ACTION_UP,
                // onCancel fires once per key press.
                return false;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (userAgreementListener != null){
                    userAgreementListener.onCancel();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (userAgreementListener != null){
                    userAgreementListener.onConfirm();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }
}
