/*
 * Shows the SDK log file in a full-screen dialog that back presses and outside taps cannot cancel,
 * so only its close image dismisses it. The constructor sets the layout and title, sizes the
 * window to the display, then reads the whole file once through FCLog and fills the content view,
 * so the text is not refreshed while the dialog stays open. The ad type keeps only lines tagged
 * [AD]: with the tag removed, while the base type keeps every line and colours error and warning
 * lines. The settings dialog forwards configuration changes so the window is resized to the new
 * display.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugLogDialog extends Dialog implements View.OnClickListener {
    /**
     * Any value passed to the constructor other than LOG_TYPE_AD is treated as the base log, both
     * for the title and for the filtering in setContent.
     */
    public static final int LOG_TYPE_AD = 1;
    public static final int LOG_TYPE_BASE = 2;

    private TextView mTitleTv;
    private TextView mLogContentTv;
    private ImageView mCloseBtn;

    private final int logType;

    public DebugLogDialog(Context context, int type) {
        // The theme is looked up by name through FCResources.
        super(context, FCResources.getInstance(context).getStyleId("FCSDKTransparentDialog"));

        // Must be assigned before initViews and setContent, which both branch on it.
        logType = type;
        initViews(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Runs after setContentView in initViews, and makes the window as wide and high as the
        // display in pixels.
        setSize(context);
        // The file is read on the calling thread inside the constructor, so a large log delays the
        // dialog's creation.
        setContent(context);
    }

    private void initViews(Context context) {
        setContentView(FCResources.getInstance(context).getLayoutId("fcsdk_debug_tool_log_dialog"));
        mTitleTv = findViewById(FCResources.getInstance(context).getId("fcsdk_debug_tool_log_title"));
        mLogContentTv = findViewById(FCResources.getInstance(context).getId("fcsdk_debug_tool_log_content"));
        mCloseBtn = findViewById(FCResources.getInstance(context).getId("fcsdk_debug_tool_close_image"));
        mCloseBtn.setOnClickListener(this);
        String adTitleText = FCResources.getInstance(context).getString("fcsdk_debug_tool_ad_log_text");
        String baseTitleText = FCResources.getInstance(context).getString("fcsdk_debug_tool_base_log_text");
        mTitleTv.setText(logType == LOG_TYPE_AD ? adTitleText : baseTitleText);
    }

    public void setTitle(String title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    /**
     * Copies the current window attributes and overrides only width and height with the given
     * context's display pixels, e.g. a 1080 x 2340 display gives a 1080 x 2340 window; other
     * attributes keep their values.
     */
    private void setSize(Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int mScreenWidth = displayMetrics.widthPixels;
        int mScreenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = mScreenWidth;
        lp.height = mScreenHeight;
        getWindow().setAttributes(lp);
    }

    /**
     * newConfig is not read, because the activity's display metrics already hold the new size.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        setSize(activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mCloseBtn.getId()) {
            dismiss();
        }
    }

    /**
     * Error is checked first, so a line containing both " E/" and " W/" turns red. Lines with
     * neither marker come back as plain strings without a span, and a span always covers the whole
     * line.
     */
    private CharSequence getStyledLine(String line) {
        if (line.contains(" E/")) {
            final SpannableString text = new SpannableString(line);
            text.setSpan(new ForegroundColorSpan(Color.RED), 0, line.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return text;
        } else if (line.contains(" W/")) {
            final SpannableString text = new SpannableString(line);
            text.setSpan(new ForegroundColorSpan(Color.BLUE), 0, line.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return text;
        }
        return line;
    }

    private void setContent(Context context) {
        File logFile = FCLog.getLogFile(context);
        if (logFile == null) {
            return;
        }

        FileInputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            // Pending log output is flushed into the file before it is opened, so the dialog shows
            // the latest entries.
            FCLog.flushToFile();
            inputStream = new FileInputStream(logFile);
            streamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(streamReader);
            String line;
            SpannableStringBuilder content = new SpannableStringBuilder();
            if (LOG_TYPE_AD == logType) {
                while ((line = reader.readLine()) != null) {
                    // replaceFirst takes a regex, hence the escaped bracket; only the first tag
                    // goes, e.g. "x [AD]: loaded" becomes "x  loaded". Ad entries are separated by
                    // a blank line.
                    if(line.contains("[AD]:")) {
                        content.append(line.replaceFirst("\\[AD]:", "")).append("\n\n");
                    }
                }
            } else {
                while ((line = reader.readLine()) != null) {
                    content.append(getStyledLine(line)).append("\n");
                }
            }
            // If an IOException is thrown while reading, this is skipped and the content view
            // keeps the layout's text, dropping the lines read so far.
            mLogContentTv.setText(content);
        } catch (IOException e) {
            FCLog.e("Failed to read log from file: " + e.getMessage());
        } finally {
            // Each stream is closed in its own try so a failure closing one does not skip the
            // others.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                FCLog.e(e.getMessage());
            }
            try {
                if (streamReader != null) {
                    streamReader.close();
                }
            } catch (IOException e) {
                FCLog.e(e.getMessage());
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                FCLog.e(e.getMessage());
            }
        }
    }
}
