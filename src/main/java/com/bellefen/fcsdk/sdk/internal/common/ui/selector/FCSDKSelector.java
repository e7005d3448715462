/*
 * Inflates a selector view whose anchor, when tapped, opens a popup over the shared item list and
 * passes the picked items on to a registered listener. Items are RealNameResult entries, and each
 * entry's passed flag marks whether it is selected; setSelection, getSelectedItemPosition and the
 * popup all work through that flag. titleFromFirstItem switches the view into a mode where the
 * title follows the picked item and a selected position can be reported. setItems turns that mode
 * off, so callers who want it must set it after calling setItems.
 */
package com.bellefen.fcsdk.sdk.internal.common.ui.selector;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.internal.RealNameResult;
import com.bellefen.fcsdk.sdk.internal.SelectorPopupWindow;
import com.bellefen.fcsdk.sdk.internal.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class FCSDKSelector extends FrameLayout {
   public TextView titleView;
   public RelativeLayout anchorLayout;
   /**
    * When true, the title tracks the first picked item and getSelectedItemPosition searches the
    * passed flags; when false, that method always returns -1.
    */
   public boolean titleFromFirstItem;
   public SelectorPopupWindow dropdownPopup;
   public SelectionListener itemSelectedListener;
   /**
    * Raw list whose entries every method casts to RealNameResult, so only RealNameResult objects
    * may be added, including by callers who fill it directly.
    */
   public final ArrayList items = new ArrayList<>();

   public FCSDKSelector(Context context) {
      super(context);
      init(context);
   }

   public FCSDKSelector(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   /**
    * Called from both constructors. The layout must be added before the findViewById calls, or
    * they would return null and setting the click listener would throw.
    */
   public final void init(Context context) {
      FCResources res = FCResources.getInstance(context);
      addView(res.getLayout("fcsdk_selector_view"));
      titleView = findViewById(res.getId("fcsdk_selector_title"));
      anchorLayout = findViewById(res.getId("fcsdk_selector_rl"));
      anchorLayout.setOnClickListener(v -> showDropdown());
   }

   /**
    * Returns the index of the first entry with passed set. For example, flags false, true, false
    * give 1; no passed entry gives -1.
    */
   public int getSelectedItemPosition() {
      if (titleFromFirstItem) {
         for (int i = 0; i < items.size(); i++) {
            if (((RealNameResult) items.get(i)).passed) {
               return i;
            }
         }
         return -1;
      } else {
         return -1;
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // A popup still showing across a configuration change is dismissed, with its selectionMade
      // flag set first.
      if (dropdownPopup != null && dropdownPopup.isShowing()) {
         dropdownPopup.selectionMade = true;
         dropdownPopup.dismiss();
      }
   }

   public void setItems(List<RealNameResult> items) {
      this.items.clear();
      this.items.addAll(items);
      // Resets the mode because the list is replaced; getSelectedItemPosition returns -1 until a
      // caller sets the flag again.
      titleFromFirstItem = false;
   }

   public void setOnItemSelectedListener(SelectionListener listener) {
      itemSelectedListener = listener;
   }

   /**
    * Sets passed on exactly the entry at position and clears it on all the others, then shows that
    * entry's message as the title. For example, position 2 of three items gives false, false,
    * true. A position at or past the list size changes nothing.
    */
   public void setSelection(int position) {
      if (items != null && items.size() > position) {
         for (int i = 0; i < items.size(); i++) {
            ((RealNameResult) items.get(i)).passed = i == position;
         }

         setTitle(((RealNameResult) items.get(position)).message);
      }
   }

   public void setTitle(String title) {
      titleView.setText(title);
   }

   public final void showDropdown() {
      // A new popup is built on every tap and is handed this view's own list and current mode
      // flag.
      dropdownPopup = new SelectorPopupWindow(getContext(), anchorLayout, items, titleFromFirstItem);
      dropdownPopup.listener = this::onItemsSelected;
      dropdownPopup.showAsDropDown(anchorLayout, 0, 0);
   }

   /**
    * The title changes only in titleFromFirstItem mode and is taken from the first element; the
    * listener always receives the whole array.
    */
   public final void onItemsSelected(RealNameResult[] successItems) {
      if (titleFromFirstItem) {
         titleView.setText(successItems[0].message);
      }

      if (itemSelectedListener != null) {
         itemSelectedListener.onSelected(successItems);
      }
   }
}
