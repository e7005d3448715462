/*
 * Full-screen blocking notice for limited requests. It reads a JSON message from the launching
 * intent, shows that message's "content" text, records a request-limit event, and offers only a
 * quit button. Back presses are swallowed. Quitting first finishes each activity it can find by
 * reflection on framework internals, then calls AppUtil.exitApp. The order in onCreate matters
 * because initContent, initListener and applySkin all use the views that initView looks up.
 */
package com.bellefen.fcsdk.sdk.internal.core.extras.risk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.internal.EventTracker;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class RequestLimitedActivity extends Activity {

	private RelativeLayout mContentLayout;
	private TextView mContentTv;
	private Button mQuitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initContent();
		initListener();
		applySkin();
	}

	/**
	 * Replaces the text after creation; it does nothing before initView has run, while mContentTv
	 * is still null.
	 */
	public void setContent(String content) {
		if (null != mContentTv) {
			mContentTv.setText(content);
		}
	}

	/**
	 * Empty override: the back key neither closes nor finishes this activity.
	 */
	@Override
	public void onBackPressed() {
	}

	private void initView() {
		FCResources mResources = FCResources.getInstance(this);
		setContentView(mResources.getLayoutId("fcsdk_request_limited_activity"));
		mContentLayout = findViewById(mResources.getId("fcsdk_limited_request_content_layout"));
		mContentTv = findViewById(mResources.getId("fcsdk_limited_request_tv_content"));
		// Makes links in the content text respond to taps.
		mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
		mQuitBtn = findViewById(mResources.getId("fcsdk_limited_request_btn_quit"));
	}

	private void initContent() {
		try {
			if (getIntent() != null) {
				// A missing "isFCRequest" extra falls back to false, which logs the source as
				// "DStore".
				boolean isLCXRequest = getIntent().getBooleanExtra("isFCRequest", false);
				String message = getIntent().getStringExtra("message");
				// A null or malformed "message" throws here; the catch only logs, so the text
				// stays at the layout default and no event is recorded.
				JSONObject response = new JSONObject(message);
				mContentTv.setText(response.optString("content"));
				logRequestLimited(isLCXRequest);
			}
		} catch (Exception e) {
			FCLog.e(e.getMessage());
		}
	}

	private void initListener() {
		mQuitBtn.setOnClickListener((v) -> exitApp());
	}

	private void applySkin() {
		Skin.apply(this, new Skin.Styleable[]{
				new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_B),
				new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
				new Skin.Styleable(mQuitBtn, Skin.Style.BUTTON_SHORT)});
	}

	private void logRequestLimited(boolean isLCXRequest) {
		try {
			JSONObject memoJson = new JSONObject();
			memoJson.put("source", isLCXRequest ? "LCX" : "DStore");
			// Before the agreement is accepted, the same event goes through the restricted logging
			// call instead of the regular one.
			if (CommonCapabilities.getInstance().isAgreementAccepted()) {
				EventTracker.getInstance().logEventWithData(LogEvent.REQUEST_LIMIT, memoJson.toString());
			} else {
				EventTracker.getInstance().logRestrictedWithData(LogEvent.REQUEST_LIMIT, memoJson.toString());
			}
		} catch (Exception e) {
			FCLog.e(e.getMessage());
		}
	}

	private void exitApp() {
		// Any exception while finishing is swallowed inside finishAllActivities, so exitApp still
		// runs.
		finishAllActivities();
		AppUtil.exitApp(this);
	}

	/**
	 * 通过反射关闭所有activity
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void finishAllActivities() {
		try {
			// Path: Application.mLoadedApk, then its mActivityThread, then that thread's
			// mActivities map, whose values each hold an "activity" field; each non-null activity
			// is finished. A missing field throws, the empty catch ends the walk, and activities
			// not yet reached stay open.
			Context context = CommonCapabilities.getInstance().getContext();
			//获取对象
			Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
			//设置可访问(private)
			mLoadedApkField.setAccessible(true);
			Object mLoadedApk = mLoadedApkField.get(context);

			if (null != mLoadedApk) {
				Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
				mActivityThreadField.setAccessible(true);
				Object mActivityThread = mActivityThreadField.get(mLoadedApk);

				if (null != mActivityThread) {
					// 获得ActivityThread里面存放的mActivities
					Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
					mActivitiesField.setAccessible(true);
					Object mActivities = mActivitiesField.get(mActivityThread);

					// Only a Map is walked; any other type leaves the activities as they are.
					if (mActivities instanceof Map) {
						Map arrayMap = (Map) mActivities;
						for (Object entry : arrayMap.entrySet()) {
							Object value = ((Map.Entry) entry).getValue();
							Class activityClientRecordClass = value.getClass();
							Field activityField = activityClientRecordClass.getDeclaredField("activity");
							activityField.setAccessible(true);
							Object activityObj = activityField.get(value);
							Activity activity = (Activity) activityObj;
							if (null != activity) {
								FCLog.d("finish activity: " + activity.getClass().getName());
								activity.finish();
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}
}
