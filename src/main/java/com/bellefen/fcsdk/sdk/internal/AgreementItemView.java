/*
 * Builds one agreement row as a horizontal layout of a checkbox followed by a span text view.
 * setSpanText fills the text from an agreement, and its title link starts the browser activity
 * with the agreement's url and the current orientation. The check and click listeners are set on
 * the checkbox alone.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.widgets.Span;
import com.bellefen.fcsdk.sdk.common.widgets.SpanTextView;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One agreement row: a checkbox and its text, the pre-text plain and the title a link that opens
 * the agreement page. Clicks and check changes are those of the checkbox.
 */
public final class AgreementItemView extends LinearLayout {
    public final CheckBox checkBox;

    public final SpanTextView labels;

    /**
     * The checkbox is added before the labels, so it sits at the start of the row. The plain and
     * featured styles are set here, before any spans arrive.
     */
    public AgreementItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        FCResources resources = FCResources.getInstance(context);
        checkBox = new CheckBox(context);
        labels = new SpanTextView(context);
        labels.setNormalTextStyle(context, resources.getStyleId("FivecrossStyleContentC1"));
        labels.setFeaturedTextStyle(context, resources.getStyleId("FivecrossStyleContentC2"));
        addView(checkBox);
        addView(labels);
    }

    /**
     * Each call replaces the row's spans. The pre-text is always the first span; a null or empty
     * title adds no link, so the row shows the pre-text only.
     */
    public void setSpanText(AgreementModuleEntity.Agreement agreement) {
        List<Span> spans = new ArrayList<>();
        spans.add(new Span(agreement.getPreText(), Span.Type.NORMAL));
        if (!TextUtils.isEmpty(agreement.getTitle())) {
            Span link = new Span(agreement.getTitle(), Span.Type.FEATURED);
            link.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), FCSDKWebBrowserActivity.class);
                intent.putExtra("url", agreement.getUrl());
                // The orientation is read at tap time, so the page opens in the current
                // orientation.
                intent.putExtra("orientation", getContext().getResources().getConfiguration().orientation);
                getContext().startActivity(intent);
            });
            spans.add(link);
        }
        labels.setSpans(spans);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * The row itself gets no listener, so taps on the label text never reach this one.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }
}
