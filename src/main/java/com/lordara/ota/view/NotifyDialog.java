/*
 * Full-screen confirm/cancel dialog whose backdrop is a blurred screenshot taken when the dialog
 * is built. Callers chain setters for the message, icon, button text and visibility, then call
 * show, which focuses confirm if it is visible and cancel otherwise. A focused button is marked
 * selected, recolored and scaled. Clicks go to a single listener that is told whether confirm was
 * pressed.
 */
package com.lordara.ota.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.ota.utils.ViewAnimUtils;
import com.lordara.ota.utils.blur.ScreenBlur;
import com.lordara.tvlayout.TvRelativeLayout;
import com.zalnotix.mos.ota.R;

public class NotifyDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {


    private TvRelativeLayout rootLayout;
    /**
     * 对话框图标
     */
    private ImageView iconView;

    /**
     * 对话框信息
     */
    private TextView messageView;

    /**
     * 确定按钮
     */
    private TextView confirmButton;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    private Context context;

    private NotifyClickListener clickListener;

    private NotifyFocusListener focusListener;

    /**
     * 默认文字颜色
     */
    private final int defaultTextColor;

    public NotifyDialog(Context context) {
        this(context, R.style.BlurDialog);
    }

    public NotifyDialog(Context context, int theme) {
        super(context, theme);
        // 初始化
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.color_15});
        // Reads color_15 from the current theme and falls back to text_normal when it is unset. A
        // button gets this color back when it loses focus.
        defaultTextColor = array.getColor(0, context.getResources().getColor(R.color.text_normal));
        array.recycle();
        this.context = context;
        setContentView(R.layout.dialog_notify);
        // These lookups must come after setContentView, because before it findViewById finds
        // nothing.
        iconView = (ImageView) findViewById(R.id.dialog_img);
        messageView = (TextView) findViewById(R.id.dialog_mes);
        rootLayout = (TvRelativeLayout)findViewById(R.id.llRootDialog);
        confirmButton = (TextView) findViewById(R.id.dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.dialog_cancel);

        // Default labels, which setConfirmText and setCancelText replace.
        confirmButton.setText(context.getResources().getString(R.string.confirm));
        cancelButton.setText(context.getResources().getString(R.string.alert_cancel));

        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // A transparent background, FILL gravity and a MATCH_PARENT size make the window cover the
        // whole screen, so the blurred image hides everything behind it.
        dialogWindow.setGravity(Gravity.FILL);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);

        // The screenshot is taken now, in the constructor, so it shows the screen as it was before
        // the dialog appeared.
        rootLayout.setBackground(new BitmapDrawable(context.getResources(), ScreenBlur.blurScreen(context)));

        confirmButton.setOnClickListener(this);
        confirmButton.setOnFocusChangeListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setOnFocusChangeListener(this);
    }

    /**
     * 设置取消按钮文字
     */
    public NotifyDialog setCancelText(String cancel) {
        this.cancelButton.setText(cancel);
        return this;
    }

    /**
     * 设置Message消息
     */
    public NotifyDialog setMessage(String message) {
        this.messageView.setText(message);
        return this;
    }

    public NotifyDialog setIcon(int resId) {
        this.iconView.setImageResource(resId);
        return this;
    }

    public NotifyDialog setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public NotifyDialog setConfirmVisible(boolean visible) {
        confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void show() {
        super.show();
        focusDefaultButton();
    }

    private void focusDefaultButton() {
        // Visibility is checked at show time, so calling setConfirmVisible(false) before show
        // sends focus to cancel.
        if(confirmButton.getVisibility() == View.VISIBLE) {
            // Posted so requestFocus runs in a later message, after show has put the views in the
            // dialog window.
            confirmButton.post(new Runnable() {
                @Override
                public void run() {
                    confirmButton.requestFocus();
                }
            });
        }else {
            cancelButton.post(new Runnable() {
                @Override
                public void run() {
                    cancelButton.requestFocus();
                }
            });
        }
    }

    public NotifyDialog setConfirmText(String confirm) {
        this.confirmButton.setText(confirm);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The flag is true only for the confirm button, and every other click reports false.
            // The dialog is not dismissed here.
            clickListener.onDialogClick(this, v, v.equals(confirmButton));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The selected state lets state-based drawables highlight the focused button.
        v.setSelected(hasFocus);
        if (v instanceof TextView){
            ((TextView)v).setTextColor(hasFocus ? context.getResources().getColor(R.color.title_focused) :
                    defaultTextColor);
        }
        ViewAnimUtils.animateScale(v, hasFocus);
        if (focusListener != null) {
            focusListener.onFocusChanged(v, hasFocus);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops click callbacks.
     */
    public NotifyDialog setClickListener(NotifyClickListener listener) {
        this.clickListener = listener;
        return this;
    }


    /**
     * Gets every button click; the confirm flag tells confirm apart from cancel.
     */
    public interface NotifyClickListener {
        void onDialogClick(NotifyDialog dialog, View view, boolean confirm);
    }

    public interface NotifyFocusListener {
        void onFocusChanged(View view, boolean isFocus);
    }
}
