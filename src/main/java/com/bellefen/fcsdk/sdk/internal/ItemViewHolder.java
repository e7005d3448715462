/*
 * Bundles the root, image and text views of one list item for reuse.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public View rootView;
    public ImageView imageView;
    public TextView textView;
}
