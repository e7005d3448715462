/*
 * Collects a year and month from two text fields and hands them to a submit listener as one
 * string, or reports back when the user leaves. Views are built in onCreate, so they exist only
 * once the dialog is shown. Title and body come from the input entity cached in MinorityHelper
 * when present. Submitting validates the year, then the month, showing an error toast and keeping
 * the dialog open on the first failure. Only valid input dismisses the dialog before the listener
 * runs.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.jp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.repository.entities.init.MinorityTextEntity;

import java.util.Calendar;

public class MinorityInputDialog extends Dialog implements View.OnClickListener {
    public interface OnBackClickListener {
        void onBack(DialogInterface dialog);
    }

    public interface OnSubmitClickListener {
        void onSubmit(DialogInterface dialog, String submitText);
    }

    private final LCXResources R;

    private View contentView;
    private TextView title;
    private TextView content;
    private TextView inputHint;
    private TextView yearHint;
    private TextView monthHint;
    private EditText yearText;
    private EditText monthText;
    private ImageView btnBack;
    private TextView btnSubmit;

    /**
     * Both listeners are optional; without a submit listener the submit button does nothing, not
     * even validation.
     */
    private OnBackClickListener onBackClickListener;
    private OnSubmitClickListener onSubmitClickListener;

    public MinorityInputDialog(Context context) {
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
    }

    public MinorityInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        R = LCXResources.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored; the back key and the back button both report through
        // onBackClickListener.
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    private void initView() {
        setContentView(R.getLayoutId("lcx_jp_minority_input_dialog"));
        contentView = findViewById(R.getId("dialog_layout"));
        title = findViewById(R.getId("title"));
        content = findViewById(R.getId("content"));
        inputHint = findViewById(R.getId("input_hint"));
        yearHint = findViewById(R.getId("year_hint"));
        monthHint = findViewById(R.getId("month_hint"));
        yearText = findViewById(R.getId("year_text"));
        monthText = findViewById(R.getId("month_text"));
        btnBack = findViewById(R.getId("back_button"));
        btnBack.setOnClickListener(this);
        btnSubmit = findViewById(R.getId("submit_button"));
        btnSubmit.setOnClickListener(this);

        // Without a cached input entity, the layout's own title and body stay.
        MinorityTextEntity inputEntity = MinorityHelper.getMinorityInputEntity();
        if (inputEntity != null) {
            title.setText(inputEntity.getTitle());
            content.setText(inputEntity.getContent());
        }
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable(contentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(title, Skin.Style.TITLE_A),
                new Skin.Styleable(content, Skin.Style.CONTENT_C1),
                new Skin.Styleable(inputHint, Skin.Style.INPUT_HINT),
                new Skin.Styleable(yearHint, Skin.Style.INPUT_HINT),
                new Skin.Styleable(monthHint, Skin.Style.INPUT_HINT),
                new Skin.Styleable(yearText, Skin.Style.INPUT),
                new Skin.Styleable(monthText, Skin.Style.INPUT),
                new Skin.Styleable(btnBack, Skin.Style.ICON_BACK),
                new Skin.Styleable(btnSubmit, Skin.Style.BUTTON_SHORT));
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnSubmitClickListener(OnSubmitClickListener listener) {
        this.onSubmitClickListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog, which is still cancelable, before back is
        // reported.
        super.onBackPressed();
        if (onBackClickListener != null) {
            onBackClickListener.onBack(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == btnBack.getId()) {
            dismiss();
            if (onBackClickListener != null) {
                onBackClickListener.onBack(this);
            }
        } else if(id == btnSubmit.getId()) {
            if (onSubmitClickListener != null) {
                // The year is checked before the month, so when both are invalid only one toast
                // appears and the month is never parsed.
                String year = getYear(yearText.getText());
                if (year == null) {
                    Toast.makeText(getContext(), R.getString("lcx_jp_minority_input_error_text"), Toast.LENGTH_SHORT).show();
                    return;
                }
                String month = getMonth(monthText.getText());
                if (month == null) {
                    Toast.makeText(getContext(), R.getString("lcx_jp_minority_input_error_text"), Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                // Month text "7" becomes "07", so the listener receives the four-digit year, a
                // hyphen and "07".
                onSubmitClickListener.onSubmit(this, year + "-" + month);
            }
        }
    }

    /**
     * Returns the year as text only when the input is exactly four characters, parses to a number
     * above 1900, and is no later than the current calendar year; otherwise it returns null. For
     * example "1900" fails the lower bound, and "19a0" fails parsing and falls through to null.
     */
    private String getYear(CharSequence text) {
        if (text == null || text.length() != 4) {
            return null;
        }
        try {
            int year = Integer.parseInt(text.toString());
            if (year <= 1900) {
                return null;
            }
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            if (year > currentYear) {
                return null;
            }
            return year + "";
        } catch (Exception e) {
            // not a number
        }
        return null;
    }

    /**
     * Accepts one or two characters parsing to 1 through 12 and pads single digits with a zero. So
     * "3" and "03" both give "03", while "0", "13" and "-1" give null. Integer.parseInt also
     * accepts a leading plus sign, so "+5" gives "05".
     */
    private String getMonth(CharSequence text) {
        if (text == null) {
            return null;
        }
        int len = text.length();
        if (len != 1 && len != 2) {
            return null;
        }
        try {
            int month = Integer.parseInt(text.toString());
            if (month <= 0 || month >= 13) {
                return null;
            }
            return month < 10 ? ("0" + month) : ("" + month);
        } catch (Exception e) {
            // not a number
        }
        return null;
    }
}
