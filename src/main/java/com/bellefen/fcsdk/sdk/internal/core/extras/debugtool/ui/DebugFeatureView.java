/*
 * Builds a debug panel of selectors that pick simulated result codes for initialization, login,
 * the announcements before and after login, and payment, plus a dialog for a forced-update
 * setting. All choices live in featureData, a JSON object seeded from LocalStorage only when the
 * DebugFeatureEnabled flag is stored as true. Each selector is filled, and then restoreSelections
 * marks its stored codes as passed; each later change rewrites that selector's key through
 * saveSelections. The keys used are "init", "auth", "preAnn", "postAnn", "payment" and "update".
 * The update dialog reads its prefill from LocalStorage, not from featureData.
 */
package com.bellefen.fcsdk.sdk.internal.core.extras.debugtool.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.LocalStorage;
import com.bellefen.fcsdk.sdk.internal.RealNameResult;
import com.bellefen.fcsdk.sdk.internal.common.ui.selector.FCSDKSelector;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.UpdateModuleEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugFeatureView extends LinearLayout {
   /**
    * In-memory state that every selector callback and saveUpdateConfig write into. Only the
    * constructor loads it, and none of this class's methods write it back to storage.
    */
   public JSONObject featureData;

   public DebugFeatureView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Set before the try block so that a read or JSON parse failure leaves an empty object
      // instead of null.
      featureData = new JSONObject();

      try {
         boolean enable = LocalStorage.getInstance().readBoolean("fc_debug_tool", "DebugFeatureEnabled");
         if (!enable) {
            featureData = new JSONObject();
         } else {
            String data = LocalStorage.getInstance().readString("fc_debug_tool", "DebugFeatureData");
            if (!TextUtils.isEmpty(data)) {
               featureData = new JSONObject(data);
            } else {
               featureData = new JSONObject();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The layout has to be added before the setup calls, because each of them finds its selector
      // by id inside it.
      addView(getContentView());
      setupInitSelector();
      setupPreAnnSelector();
      setupPostAnnSelector();
      bindUpdateButton();
      setupLoginSelector();
      setupPaymentSelector();
   }

   private View getContentView() {
      return FCResources.getInstance(this.getContext()).getLayout("fcsdk_debug_tool_feature");
   }

   public final void onInitChanged(RealNameResult[] selectedItems) {
      saveSelections("init", Arrays.asList(selectedItems));
   }

   public final void onAuthChanged(RealNameResult[] selectedItems) {
      saveSelections("auth", Arrays.asList(selectedItems));
   }

   public final void onPostAnnChanged(RealNameResult[] successItems) {
      saveSelections("postAnn", Arrays.asList(successItems));
   }

   public final void onPreAnnChanged(RealNameResult[] successItems) {
      saveSelections("preAnn", Arrays.asList(successItems));
   }

   public final void onPaymentChanged(RealNameResult[] selectedItems) {
      saveSelections("payment", Arrays.asList(selectedItems));
   }

   /**
    * The listener is attached to the RelativeLayout found by id, so a tap anywhere on that row
    * opens the dialog.
    */
   public final void bindUpdateButton() {
      ((RelativeLayout) findViewById(FCResources.getInstance(getContext()).getId("fcsdk_debug_feature_update")))
         .setOnClickListener($ -> showUpdateDialog());
   }

   public final void showUpdateDialog() {
      FCResources res = FCResources.getInstance(getContext());
      View updateView = res.getLayout("fcsdk_debug_tool_feature_update");
      FCSDKSelector typeSelector = updateView.findViewById(res.getId("fcsdk_debug_update_type"));
      FCSDKSelector needForceUpdateSelector = updateView.findViewById(res.getId("fcsdk_debug_update_skip"));
      EditText urlEditText = updateView.findViewById(res.getId("fcsdk_debug_update_url"));
      EditText md5EditText = updateView.findViewById(res.getId("fcsdk_debug_update_md5"));
      EditText descriptionEditText = updateView.findViewById(res.getId("fcsdk_debug_update_desc"));
      // Default download URL is the store page for this app's package. It is replaced by any
      // stored value further down.
      urlEditText.setText("https://play.google.com/store/apps/details?id=" + this.getContext().getPackageName());
      ArrayList<RealNameResult> updateTypeItems = new ArrayList<>();
      updateTypeItems.add(new RealNameResult("商店", 0));
      updateTypeItems.add(new RealNameResult("下载", 1));
      updateTypeItems.add(new RealNameResult("WEB", 2));
      typeSelector.items.addAll(updateTypeItems);
      // Both dialog selectors use single-pick mode so that their position can be read back on
      // save; the mode is set on the items list directly, without setItems, which would reset it.
      typeSelector.titleFromFirstItem = true;
      typeSelector.setSelection(0);
      typeSelector.setOnItemSelectedListener((s) -> onUpdateTypeChanged(urlEditText, md5EditText, s));
      ArrayList<RealNameResult> updateSkipItems = new ArrayList<>();
      updateSkipItems.add(new RealNameResult("可跳过", 0));
      updateSkipItems.add(new RealNameResult("不可跳过", 1));
      needForceUpdateSelector.items.addAll(updateSkipItems);
      needForceUpdateSelector.titleFromFirstItem = true;
      needForceUpdateSelector.setSelection(0);
      UpdateModuleEntity updateModuleEntity = null;

      try {
         boolean enable = LocalStorage.getInstance().readBoolean("fc_debug_tool", "DebugFeatureEnabled");
         if (!enable) {
            updateModuleEntity = null;
         } else {
            String data = LocalStorage.getInstance().readString("fc_debug_tool", "DebugFeatureData");
            if (!TextUtils.isEmpty(data)) {
               JSONObject json = new JSONObject(data);
               JSONObject update = json.optJSONObject("update");
               updateModuleEntity = update != null ? JsonUtil.toObject(update.toString(), UpdateModuleEntity.class) : null;
            } else {
               updateModuleEntity = null;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (updateModuleEntity != null) {
         // Stored urlType is used directly as a list index, which works because the three type
         // items have codes 0, 1 and 2 in that order.
         typeSelector.setSelection(updateModuleEntity.getUrlType());
         needForceUpdateSelector.setSelection(updateModuleEntity.isCanSkip() ? 0 : 1);
         urlEditText.setText(updateModuleEntity.getDownloadUrl());
         md5EditText.setText(updateModuleEntity.getMd5());
         // The MD5 field is made visible only for the download type (1); for other types its
         // visibility is left as the layout sets it.
         if (updateModuleEntity.getUrlType() == 1) {
            md5EditText.setVisibility(View.VISIBLE);
         }
      }

      // Saving happens only through the positive button. Cancel, or a touch outside the dialog,
      // discards the edits.
      Dialog updateDialog = (new AlertDialog.Builder(this.getContext(), 5)).setTitle("强更设置")
         .setView(updateView).setNegativeButton("取消", (d, $) -> d.dismiss())
         .setPositiveButton("确定", (d, $) -> saveUpdateConfig(
                 urlEditText, needForceUpdateSelector, typeSelector, md5EditText, descriptionEditText, d, $)).create();
      updateDialog.setCanceledOnTouchOutside(true);
      updateDialog.show();
   }

   public final void setupInitSelector() {
      FCSDKSelector initSelector = findViewById(FCResources.getInstance(this.getContext()).getId("fcsdk_debug_feature_init"));
      ArrayList<RealNameResult> initItems = new ArrayList<>();
      initItems.add(new RealNameResult("测试TOTP验证失败(7)", 7));
      initItems.add(new RealNameResult("测试初始化失败(101)", 101));
      initSelector.setTitle("初始化");
      initSelector.setItems(initItems);
      initSelector.setOnItemSelectedListener(this::onInitChanged);
      // Stored codes are applied after setItems, because setItems replaces the list and the passed
      // flags would otherwise be lost.
      restoreSelections("init", initItems);
   }

   public final void setupLoginSelector() {
      FCSDKSelector loginSelector = findViewById(FCResources.getInstance(this.getContext()).getId("fcsdk_debug_feature_login"));
      ArrayList<RealNameResult> loginItems = new ArrayList<>();
      loginItems.add(new RealNameResult("测试登录取消(6)", 6));
      loginItems.add(new RealNameResult("测试风控拦截(8)-游戏无需弹窗", 8));
      loginItems.add(new RealNameResult("测试登录通用失败(201)", 201));
      loginItems.add(new RealNameResult("测试需要实名(202)", 202));
      loginItems.add(new RealNameResult("测试用户异地登录(203)", 203));
      loginItems.add(new RealNameResult("测试用户临时冻结(204)", 204));
      loginItems.add(new RealNameResult("测试用户永久冻结(205)", 205));
      loginSelector.setTitle("登录");
      loginSelector.setItems(loginItems);
      loginSelector.setOnItemSelectedListener(this::onAuthChanged);
      restoreSelections("auth", loginItems);
   }

   public final void setupPreAnnSelector() {
      FCSDKSelector anncSelector = findViewById(FCResources.getInstance(this.getContext()).getId("fcsdk_debug_feature_pre_anno"));
      ArrayList<RealNameResult> anncItems = new ArrayList<>();
      anncItems.add(new RealNameResult("可跳过", 0));
      anncItems.add(new RealNameResult("不可跳过", 1));
      anncSelector.setTitle("登录前公告");
      anncSelector.setItems(anncItems);
      anncSelector.setOnItemSelectedListener(this::onPreAnnChanged);
      restoreSelections("preAnn", anncItems);
   }

   public final void setupPostAnnSelector() {
      FCSDKSelector anncSelector = findViewById(FCResources.getInstance(this.getContext()).getId("fcsdk_debug_feature_post_anno"));
      ArrayList<RealNameResult> anncItems = new ArrayList<>();
      anncItems.add(new RealNameResult("可跳过", 0));
      anncItems.add(new RealNameResult("不可跳过", 1));
      anncSelector.setTitle("登录后公告");
      anncSelector.setItems(anncItems);
      anncSelector.setOnItemSelectedListener(this::onPostAnnChanged);
      restoreSelections("postAnn", anncItems);
   }

   public final void setupPaymentSelector() {
      FCSDKSelector paymentSelector = findViewById(FCResources.getInstance(this.getContext()).getId("fcsdk_debug_feature_purchase"));
      ArrayList<RealNameResult> items = new ArrayList<>();
      items.add(new RealNameResult("测试支付取消(6)", 6));
      items.add(new RealNameResult("测试风控拦截(8)-游戏无需弹窗", 8));
      items.add(new RealNameResult("测试通用支付失败(301)", 301));
      items.add(new RealNameResult("测试前一笔交易尚未完成(302)", 302));
      items.add(new RealNameResult("测试支付挂起(303)", 303));
      items.add(new RealNameResult("测试支付通道关闭(304)", 304));
      items.add(new RealNameResult("测试未成年人支付限额(305)", 305));
      items.add(new RealNameResult("测试风控拦截(306)", 306));
      items.add(new RealNameResult("测试日本年龄信息未绑定(307)-游戏无需弹窗", 307));
      items.add(new RealNameResult("测试日本未成年人充值额度限制(308)-游戏无需弹窗", 308));
      items.add(new RealNameResult("测试支付票据非法(309)-游戏无需弹窗", 309));
      paymentSelector.setTitle("支付");
      paymentSelector.setItems(items);
      paymentSelector.setOnItemSelectedListener(this::onPaymentChanged);
      restoreSelections("payment", items);
   }

   /**
    * Each change of type clears both fields, then shows the MD5 field only for code 1. Code 0,
    * code 2 and any other code hide it.
    */
   public static void onUpdateTypeChanged(EditText urlEditText, EditText md5EditText, RealNameResult[] items) {
      RealNameResult selectedItem = items[0];
      if (selectedItem != null) {
         urlEditText.setText("");
         md5EditText.setText("");
         switch (selectedItem.code) {
            case 0:
               md5EditText.setVisibility(View.GONE);
               break;
            case 1:
               md5EditText.setVisibility(View.VISIBLE);
               break;
            default:
               md5EditText.setVisibility(View.GONE);
         }
      }

   }

   public final void saveUpdateConfig(EditText urlEditText, FCSDKSelector needForceUpdateSelector, FCSDKSelector updateTypeSelector, EditText md5EditText, EditText descriptionEditText, DialogInterface dialog, int which) {
      // An empty URL skips saving entirely, so any earlier "update" entry stays in featureData.
      if (!TextUtils.isEmpty(urlEditText.getText())) {
         UpdateModuleEntity e = new UpdateModuleEntity();
         // Position 0 of the skip selector means skippable. The type position doubles as urlType;
         // with no passed type entry it would be -1.
         e.setCanSkip(needForceUpdateSelector.getSelectedItemPosition() == 0);
         e.setUrlType(updateTypeSelector.getSelectedItemPosition());
         if (!TextUtils.isEmpty(urlEditText.getText())) {
            e.setDownloadUrl(urlEditText.getText().toString());
         }

         if (!TextUtils.isEmpty(md5EditText.getText())) {
            e.setMd5(md5EditText.getText().toString());
         }

         if (!TextUtils.isEmpty(descriptionEditText.getText())) {
            e.setDescription(descriptionEditText.getText().toString());
         }

         try {
            featureData.put("update", JsonUtil.toJSONObject(e));
         } catch (JSONException ex) {
            ex.printStackTrace();
         }
      }

   }

   /**
    * Stores only the passed items, as code and msg pairs, with every parenthesized part removed
    * from the message. For example, "label(6)-note" becomes "label-note". An empty result removes
    * the key, so that action has no simulated codes.
    */
   public final void saveSelections(String key, List<RealNameResult> items) {
      try {
         JSONArray ja = new JSONArray();
         Iterator<RealNameResult> iterator = items.iterator();

         while (iterator.hasNext()) {
            RealNameResult realNameResult = iterator.next();
            if (realNameResult.passed) {
               JSONObject item = new JSONObject();
               item.put("code", realNameResult.code);
               item.put("msg", realNameResult.message.replaceAll("\\([^)]*\\)", ""));
               ja.put(item);
            }
         }

         if (ja.length() > 0) {
            featureData.put(key, ja);
         } else {
            featureData.remove(key);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Marks an item as passed when its code matches any stored entry. An entry with no "code" reads
    * as 0 and so matches an item with code 0, such as the skippable announcement option. Items are
    * only ever set to passed here, never cleared.
    */
   public final void restoreSelections(String key, ArrayList<RealNameResult> items) {
      if (featureData != null) {
         JSONArray ja = featureData.optJSONArray(key);

         for(int i = 0; ja != null && i < ja.length(); ++i) {
            JSONObject item = ja.optJSONObject(i);
            if (item != null) {
               Iterator<RealNameResult> iterator = items.iterator();

               while (iterator.hasNext()) {
                  RealNameResult realNameResult = iterator.next();
                  if (realNameResult.code == item.optInt("code")) {
                     realNameResult.passed = true;
                  }
               }
            }
         }

      }
   }
}
