/*
 * Shows a dialog listing the payment channels described in the "json" intent extra, and returns
 * the outcome to the calling activity through setResult. onCreate parses the JSON and builds one
 * ConcretePaymentProvider per "payway" entry. It keeps them in payIns, in display order, and in
 * payInsMap, keyed by name, then builds the view; a parse or provider failure finishes with error
 * 1001 before any view exists. A pay choice runs onClickedPay, then doPay, then setPayType, which
 * stores mSelectedPayType. getPaymentProvider uses that name to route purchase callbacks, activity
 * results and permission results to the chosen provider. Every exit runs through onPurchaseSuccess
 * or onPurchaseFailed, which set the result and finish.
 */
package com.bellefen.store.fcstore.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.ui.CommonProgressDialog;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.pay.ConcretePaymentProvider;
import com.bellefen.store.fcstore.pay.FCPayProvider;
import com.bellefen.store.fcstore.pay.PaymentProviderException;
import com.bellefen.store.fcstore.pay.http.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentPickerActivity extends Activity {
    /**
     * Name of the channel now paying, set in setPayType; it is null before any pay attempt, so
     * result routing finds nothing and the "payType" extra is null.
     */
    private String mSelectedPayType;
    /**
     * Transaction id of the previous pay attempt, compared in onClickedPay to refuse a repeated
     * "wechat" payment for the same transaction.
     */
    private String mTransactionId;

    /**
     * Parsed intent payload, also handed whole to the chosen provider's purchase call.
     */
    private JSONObject mJson;
    // 可用的支付方式的集合
    private List<ConcretePaymentProvider> payIns;
    // 按名称索引的支付方式
    private Map<String, ConcretePaymentProvider> payInsMap;

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private CommonProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreLog.i("onCreate()");

        initDataAndProvider();
        // 初始化失败时已结束本页面
        if (isFinishing()) {
            return;
        }
        initView();
    }

    /**
     * 初始化数据与支付方式
     */
    private void initDataAndProvider() {
        Intent intent = getIntent();
        String jsonStr = intent.getExtras().getString("json");

        StoreLog.d("jsonStr: " + jsonStr);

        // 把json转成对象
        try {
            // A malformed string or an exception from a provider's getInstance lands in the catch,
            // so one bad channel fails the whole picker with 1001 and the exception message.
            this.mJson = new JSONObject(jsonStr);
            initPaymentInstances();
        } catch (Exception e) {
            onPurchaseFailed(1001, e.getMessage());
        }
    }

    /**
     * 初始化要展示的支付方式的集合
     */
    private void initPaymentInstances() throws PaymentProviderException, IllegalArgumentException {
        payInsMap = new HashMap<>();
        payIns = new ArrayList<>();

        LinkedHashMap<String, JSONObject> payWay = getPayWay();

        // Walks the entries in JSON array order because getPayWay returns a LinkedHashMap; an
        // entry for which getInstance returns null is skipped and never shown.
        for (Map.Entry<String, JSONObject> entry : payWay.entrySet()) {
            String payWayName = entry.getKey();
            JSONObject paymentInfo = entry.getValue();
            ConcretePaymentProvider paymentInstance = getPaymentInstance(payWayName, paymentInfo);
            if (paymentInstance != null) {
                payInsMap.put(payWayName, paymentInstance);
                payIns.add(paymentInstance);
            }
        }
    }

    /**
     * 获取所有的支付方式
     *
     * @return 支付方式的集合
     */
    private LinkedHashMap<String, JSONObject> getPayWay() {
        // LinkedHashMap keeps the array order for the list; with a repeated name the later object
        // replaces the earlier one but keeps the first position, so [a, b, a'] gives the rows a',
        // b.
        LinkedHashMap<String, JSONObject> payWays = new LinkedHashMap<>();
        JSONArray paymentArr = mJson.optJSONArray("payway");
        StoreLog.d("paymentArr: " + paymentArr);
        if (paymentArr != null) {
            for (int i = 0; i < paymentArr.length(); i++) {
                JSONObject payJson = paymentArr.optJSONObject(i);
                String name = payJson.optString("name");
                payWays.put(name, payJson);
            }
        }
        return payWays;
    }

    /**
     * 获取支付方式的实例
     *
     * @param payType      要获取的支付方式名称
     * @param paymentInfo 该支付方式需要用到的数据
     * @return 支付方式的实例
     */
    private ConcretePaymentProvider getPaymentInstance(String payType, JSONObject paymentInfo)
            throws PaymentProviderException, IllegalArgumentException {
        // The sandbox flag comes from Const for this context, so the same picker can drive either
        // environment.
        return ConcretePaymentProvider.getInstance(this, payType, paymentInfo, Const.isSandbox(this));
    }

    /**
     * 初始化View
     */
    private void initView() {
        FCResources resources = FCResources.getInstance(this);
        View dialogView = resources.getLayout("bellefen_store_payment_picker");

        ImageView close = (ImageView) dialogView.findViewById(resources.getId("close_button"));
        // Closing the dialog reports a user cancel with code 1002.
        close.setOnClickListener(v -> onPurchaseFailed(1002, "purchase canceled."));

        ListView listView = (ListView) dialogView.findViewById(resources.getId("list_view"));

        // Every pay attempt made from this screen uses this one transaction id.
        final String transactionId = mJson.optString("transactionId");

        final boolean onlyOnePayType;
        // Exactly one channel means there is no real choice; see the automatic payment further
        // down.
        if (payIns.size() == 1) {
            onlyOnePayType = true;
        } else {
            onlyOnePayType = false;
        }

        PaymentPickerAdapter adapter = new PaymentPickerAdapter(this, payIns);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
        });

        // Preselects the first row, so submit pays with the first channel unless the user checks
        // another one.
        listView.setItemChecked(0, true);

        final TextView submit = (TextView) dialogView.findViewById(resources.getId("submit_button"));
        submit.setOnClickListener(v -> {
            final int position = listView.getCheckedItemPosition();
            // No pay way whose channel loaded (each that failed was left out): the purchase fails.
            if (payIns.isEmpty()) {
                onPurchaseFailed(1001, "Unsupported pay type!");
                return;
            }
            // The checked position indexes payIns directly because the adapter was built from that
            // same list, in the same order.
            onClickedPay(payIns.get(position).getPayType(), transactionId);
        });

        Skin.apply(this, new Skin.Styleable[]{
                new Skin.Styleable(dialogView.findViewById(resources.getId("content_view")), Skin.Style.DIALOG_B),
                new Skin.Styleable(dialogView.findViewById(resources.getId("title")), Skin.Style.TITLE_B1),
                new Skin.Styleable(submit, Skin.Style.BUTTON_LONG)
                });

        // With a single channel the dialog stays invisible and payment starts at once, so the user
        // sees only the spinner and the provider's own flow; the layout is still set as content
        // afterwards.
        if (onlyOnePayType) {
            dialogView.setVisibility(View.INVISIBLE);
            onClickedPay(payIns.get(0).getPayType(), transactionId);
        }

        setContentView(dialogView);
    }

    @Override
    protected void onDestroy() {
        StoreLog.i("onDestroy()");
        // payInsMap is still null if JSON parsing failed before initPaymentInstances ran; every
        // created provider gets its onDestroy call, selected or not.
        if (payInsMap != null && payInsMap.size() > 0) {
            for (Map.Entry<String, ConcretePaymentProvider> entry : payInsMap.entrySet()) {
                entry.getValue().onDestroy(this);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel (1002) and finishes, and the event still goes on to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            FCLog.e("onKeyDown: " + event.getKeyCode());
            onPurchaseFailed(1002, "purchase canceled.");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity from another one, such as a channel's own screen, dismisses
        // the spinner that doPay showed.
        closeProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StoreLog.i("selectedPayType: " + mSelectedPayType + ". This onActivityResult event will be handled by " + mSelectedPayType);

        // Only the provider named by mSelectedPayType receives the result; before any selection
        // the lookup finds nothing and the result is dropped.
        ConcretePaymentProvider concretePaymentProvider = getPaymentProvider();
        if (concretePaymentProvider != null) {
            concretePaymentProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made with PermissionUtils' default code are answered by PermissionUtils; any
        // other code is passed to the selected provider.
        if (requestCode == PermissionUtils.DEFAULT_REQUEST_CODE) {
            PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        } else {
            ConcretePaymentProvider concretePaymentProvider = getPaymentProvider();
            if (concretePaymentProvider != null) {
                concretePaymentProvider.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 保存本次选择的支付类型
     *
     * @param payType 本次选择的支付类型
     */
    private void savePayType(String payType) {
        SharedPreferences prefs = getSharedPreferences("dena_lcm_store_pay.cfg", MODE_PRIVATE);
        String lastPayType = prefs.getString("last_pay_type", null);
        // Writes only when the stored value differs: stored "x" with payType "x" skips the write.
        // apply() saves asynchronously.
        if (lastPayType == null || !lastPayType.equals(payType)) {
            prefs.edit().putString("last_pay_type", payType).apply();
        }
    }

    /**
     * 点击支付
     *
     * @param payType       支付类型
     * @param transactionId 交易ID
     */
    private synchronized void onClickedPay(String payType, final String transactionId) {
        // Refuses a second "wechat" payment with the same transaction id as the previous call by
        // reporting a cancel: (T1, wechat) twice fails the second time, while (T1, another type)
        // goes ahead and records T1 again. synchronized makes concurrent calls on this activity
        // run this check-and-set one at a time.
        if (transactionId.equals(mTransactionId) && "wechat".equals(payType)) {
            StoreLog.e("transactionId " + transactionId + " has already been used.");
            onPurchaseFailed(1002, "purchase canceled.");
        } else {
            mTransactionId = transactionId;
            doPay(payType, transactionId);
        }
    }

    /**
     * 获取当前选中的支付方式的实例
     *
     * @return 当前选中的支付方式的实例
     */
    private ConcretePaymentProvider getPaymentProvider() {
        // Null when no type is selected yet or when the name has no provider.
        return payInsMap.get(mSelectedPayType);
    }

    /**
     * 记录选中的支付类型
     *
     * @param payType       支付类型
     * @param transactionId 交易ID
     */
    private void setPayType(String payType, String transactionId) {
        mSelectedPayType = payType;
        // Registers the channel for this transaction with FCPayProvider before the purchase
        // begins.
        FCPayProvider.setPayType(transactionId, payType);
        // 缓存最后一次支付的支付类型
        savePayType(payType);
    }

    /**
     * 执行支付
     *
     * @param payType       支付类型
     * @param transactionId 交易ID
     */
    private void doPay(String payType, final String transactionId) {
        StoreLog.i("Selected payType: " + payType);
        showProgressDialog();
        // Must run before getPaymentProvider, which looks the provider up by mSelectedPayType.
        setPayType(payType, transactionId);

        ConcretePaymentProvider concretePaymentProvider = getPaymentProvider();
        if (concretePaymentProvider != null) {
            concretePaymentProvider.purchase(this, mJson, new OnPurchase() {
                @Override
                public void onSuccess(JSONObject response) {
                    StoreLog.d("purchase succeed. response=" + response);
                    // Both callbacks dismiss the spinner before finishing with a result.
                    closeProgressDialog();
                    onPurchaseSuccess(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    StoreLog.e("purchase error. \nerrorCode: " + errorCode + "\nerrorMsg: " + errorMsg);
                    closeProgressDialog();
                    onPurchaseFailed(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * 购买成功后的操作
     *
     * @param result 支付结果
     */
    private void onPurchaseSuccess(JSONObject result) {
        Intent intent = new Intent();
        // The caller receives the provider's response as a JSON string, together with the channel
        // name.
        intent.putExtra("result", result.toString());
        intent.putExtra("payType", mSelectedPayType);
        PaymentPickerActivity.this.setResult(RESULT_OK, intent);
        PaymentPickerActivity.this.finish();
    }

    /**
     * 购买失败的操作
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    private void onPurchaseFailed(int errorCode, String errorMsg) {
        Intent intent = new Intent();
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("errorMsg", errorMsg);
        // payType is null when failure comes before any channel was chosen, such as a parse error
        // or a cancel from the picker.
        intent.putExtra("payType", mSelectedPayType);
        PaymentPickerActivity.this.setResult(RESULT_CANCELED, intent);
        PaymentPickerActivity.this.finish();
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CommonProgressDialog(PaymentPickerActivity.this);
        }
        progressDialog.show();
    }

    /**
     * 关闭进度条
     */
    private void closeProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
