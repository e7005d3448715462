/*
 * Wraps a send-verification-code button in a frame that handles clicks itself and shows a resend
 * countdown of MAX_TIMES steps. A click asks the listener whether sending is allowed; if so, the
 * frame is disabled, the timer manager is started and the listener is told the code was sent. The
 * timer manager reports back through a main-looper Handler. Message 0 carries the step in arg1 and
 * rewrites the button with the remaining count. Message 1 re-enables the frame and restores the
 * send label. applySkin needs the button that initView finds, so initView runs first.
 */
package com.bellefen.store.fcstore.auth.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.common.utils.FCStoreTimerManager;
import com.bellefen.store.common.utils.StoreLog;

public class VerifyCodeView extends FrameLayout implements View.OnClickListener {
    /**
     * Number of countdown steps; each tick shows MAX_TIMES minus the step id, so step 15 displays
     * (45).
     */
    private static final int MAX_TIMES = 60;

    private Button mVerifyCodeBtn;
    private FCStoreTimerManager mTimer;
    private FCResources mResource;

    private OnSendVerifyCodeListener mListener;

    public VerifyCodeView(Context context) {
        super(context);
        initView();
        initTimer();
        applySkin();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initTimer();
        applySkin();
    }

    private void initView() {
        mResource = FCResources.getInstance(getContext());

        View contentView = mResource.getLayout("bellefen_store_widget_verify_code");
        addView(contentView);

        // Clicks go to this view, not to the button itself
        mVerifyCodeBtn = (Button) findViewById(mResource.getId("bellefen_store_widget_verify_code_btn"));
        // The button is made non-clickable so touches reach the frame's listener instead;
        // disabling the frame then blocks repeat sends while the countdown runs.
        mVerifyCodeBtn.setClickable(false);

        setOnClickListener(this);
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{new Skin.Styleable(mVerifyCodeBtn, Skin.Style.BUTTON_SHORT)});
    }

    private void initTimer() {
        // Bound to the main looper so the button text is always changed on the UI thread,
        // whichever thread the timer manager posts from.
        Handler timerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int timerId = msg.arg1;
                        StoreLog.d("Timer in processing. timerId: " + timerId);
                        mVerifyCodeBtn.setText(mResource.getString("settings_common_resend_verify_code_text"));
                        // setText resets the label each tick before append adds the remaining
                        // count on a new line, so counts never pile up.
                        mVerifyCodeBtn.append("\n" + "(" + (MAX_TIMES - timerId) + ")");
                        break;

                    case 1:
                        StoreLog.d("Timer closed.");

                        // Re-enabling the frame lets clicks reach onClick again once the countdown
                        // ends.
                        setEnabled(true);
                        mVerifyCodeBtn.setText(mResource.getString("bellefen_store_common_text_send_code"));
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };

        mTimer = new FCStoreTimerManager(timerHandler,
                0,
                1000,
                MAX_TIMES);
    }

    public void startTimer() {
        // The frame is disabled before the timer starts, so a second tap cannot start another
        // countdown.
        setEnabled(false);
        mTimer.startTimer();
    }

    public void closeTimer() {
        setEnabled(true);
        if (mTimer != null) {
            mTimer.closeTimer();
        }
    }

    public void setOnSendVerifyCodeListener(OnSendVerifyCodeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, or when it refuses, a click does nothing; the countdown starts
        // before onVerifyCodeSent is called.
        if (mListener != null && mListener.canSendVerifyCode()) {
            startTimer();
            if (mListener != null) {
                mListener.onVerifyCodeSent();
            }
        }
    }

    public interface OnSendVerifyCodeListener {
        boolean canSendVerifyCode();
        void onVerifyCodeSent();
    }

}
