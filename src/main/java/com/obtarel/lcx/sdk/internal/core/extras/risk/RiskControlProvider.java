/*
 * Singleton that coordinates anti-fraud data collection and server risk-control responses.
 * initAntiFraud fetches config, starts the plugin collector and uploads the collected data. A
 * one-count latch plus a 3-second timer let antiFraudUpload wait until the upload ends, fails or
 * times out. handleRiskError routes review and reject codes into recheck calls and
 * RiskMessageDialog prompts, then reports through the caller's callback. The latch, timer, start
 * time and sign-in flag are shared instance state, so each initAntiFraud call replaces the
 * previous latch and timer.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.AntiFraudInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRejectEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEventEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class RiskControlProvider {

	private static final RiskControlProvider provider = new RiskControlProvider();

	//风控接口返回的动作字段值
	public static final String ACTION_FACE_RECOGNITION = "go_face";
	public static final String ACTION_CUSTOMER_SERVICE = "go_cs";
	public static final String ACTION_CLOSE = "close";

	//风控结果：0:放行 1:警告 2:拒绝
	private static final int STATUS_ALLOW = 0;
	private static final int STATUS_WARNING = 1;
	private static final int STATUS_DENY = 2;

	/**
	 * Created with count 1 per initAntiFraud; each completion path and the timer count it down,
	 * and extra countDown calls on a zero count have no effect.
	 */
	private CountDownLatch mLatch;
	private Timer mTimer;
	/**
	 * Set true when a sign-in recheck ends in deny while no user is signed in; exposed through
	 * isSignInDenied and setSignInDenied.
	 */
	private volatile boolean mSignInDenied;
	/**
	 * Millisecond start of the current initAntiFraud run, read by getTimeCost.
	 */
	private long mStartTime;

	private RiskControlProvider() {
	}

	public static RiskControlProvider getInstance() {
		return provider;
	}

	public void initAntiFraud(final Activity activity) {
		mLatch = new CountDownLatch(1);
		mStartTime = System.currentTimeMillis();
		// The timer starts before the fetch, so a request that never calls back still releases the
		// latch after 3000 ms.
		startTimer();
		LCXLog.i("Fetching anti-fraud info.");
		WebDataStore.getInstance().getAntiFraudInfo(activity, new FunctionalCallback2<LCXError, JSONObject>() {
			@Override
			public void onComplete(LCXError e, JSONObject entity) {
				// On fetch failure, waiters and the timer are released at once and the error is
				// logged with elapsed time; the plugin is never started.
				if (e != null) {
					if (mLatch != null) {
						mLatch.countDown();
					}
					releaseTimer();
					logAntiFraudError(LogEvent.ANTI_FRAUD_INFO_ERROR, e.getErrorCode(), e.getErrorMessage(), getTimeCost());
					LCXLog.e("Fetching anti-fraud info failed: " + e);
					return;
				}
				PluginDataStore.getInstance().initAntiFraud(activity, entity, new AntiFraudInterface.EventListener() {
					@Override
					public void onEvent(final String data) {
						// An empty collector result ends the run without an upload.
						if (TextUtils.isEmpty(data)) {
							if (mLatch != null) {
								mLatch.countDown();
							}
							releaseTimer();
							LCXLog.i("Anti-fraud data is empty.");
							return;
						}
						LCXLog.i("Anti-fraud data called back: " + data);
						LCXLog.i("Uploading anti-fraud data.");
						WebDataStore.getInstance().antiFraudUpload(activity, data, new FunctionalCallback<LCXError>() {
							@Override
							public void onComplete(LCXError error) {
								// Upload success and failure both release waiters; only the logged
								// event differs, and the failure event also carries the data as
								// its token.
								if (mLatch != null) {
									mLatch.countDown();
								}
								releaseTimer();
								if (error == null) {
									logAntiFraudSuccess(LogEvent.ANTI_FRAUD_UPLOAD_SUCCESS, data, getTimeCost());
									LCXLog.i("Uploading anti-fraud data succeeded.");
								} else {
									logAntiFraudError(LogEvent.ANTI_FRAUD_UPLOAD_ERROR, error.getErrorCode(), error.getErrorMessage(), getTimeCost(), data);
									LCXLog.e("Uploading anti-fraud data failed: " + error);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Blocks the calling thread until the latch reaches zero, then always reports true. Without a
	 * prior initAntiFraud the latch is null and the callback runs at once; an interrupt is logged
	 * and still leads to true.
	 */
	public void antiFraudUpload(final FunctionalCallback<Boolean> callback) {
		if (mLatch != null) {
			try {
				mLatch.await();
			} catch (InterruptedException e) {
				LCXLog.e(e.getMessage());
			}
		}
		if (callback != null) {
			callback.onComplete(true);
		}
	}

	public void handleRiskError(final Activity context, final RiskScene scene, final LCXError lcxError, final FunctionalCallback2<LCXError, Object> callback) {
		// Both the internal error and its code are needed to choose a branch; otherwise the caller
		// gets a system error.
		if (lcxError.getInternalError() == null || lcxError.getInternalError().getErrorCode() == null) {
			onSystemError("Invalid risk error response", callback);
			return;
		}
		String code = lcxError.getInternalError().getErrorCode();
		String message = lcxError.getInternalError().getErrorMessage();
		switch (code) {
			case "RISK_CONTROLLER_REVIEW":
				if (RiskScene.SIGN_IN == scene) {
					//登录场景下提前回调登录结果，再进行风控复核
					mSignInDenied = false;
					if (callback != null) {
						callback.onComplete(null, null);
					}
					// With a null callback the sign-in recheck result never reaches the caller; a
					// deny shows up only as mSignInDenied or a sign-out.
					riskRecheck(context, scene, message, null);
				} else {
					riskRecheck(context, scene, message, callback);
				}
				break;
			case "RISK_CONTROLLER_REJECT":
				riskReject(context, scene, message, callback);
				break;
			// Any other code is not a risk decision and goes back to the caller unchanged.
			default:
				if (callback != null) {
					callback.onComplete(lcxError, null);
				}
				break;
		}
	}

	private void riskRecheck(final Activity context, final RiskScene scene, final String message, final FunctionalCallback2<LCXError, Object> callback) {
		// The message is parsed at two levels: the review JSON holds a riskEvent string, which is
		// itself JSON carrying the sequence id the recheck needs. A failure at either level ends
		// in a system error.
		final RiskReviewEntity review = JsonUtil.toObject(message, RiskReviewEntity.class);
		if (review == null || TextUtils.isEmpty(review.getRiskEvent())) {
			onSystemError("Invalid risk review message", callback);
			return;
		}
		RiskReviewEventEntity event = JsonUtil.toObject(review.getRiskEvent(), RiskReviewEventEntity.class);
		if (event == null || event.getMessage() == null || TextUtils.isEmpty(event.getMessage().getSequenceId())) {
			onSystemError("Invalid risk review message", callback);
			return;
		}
		LCXLog.i("Risk rechecking.");
		WebDataStore.getInstance().antiFraudRecheck(context, event.getMessage().getSequenceId(), new FunctionalCallback2<LCXError, RiskRecheckEntity>() {
			@Override
			public void onComplete(LCXError lcxError, RiskRecheckEntity entity) {
				if (lcxError != null) {
					LCXLog.e("Risk rechecking failed: " + lcxError);
					if (callback != null) {
						callback.onComplete(lcxError, null);
					}
					return;
				}
				LCXLog.i("Risk status: " + entity.getDecisionStatus());
				// Allow returns the original review data directly; warning and deny both go
				// through the dialog.
				if (entity.getDecisionStatus() == STATUS_ALLOW) {
					if (callback != null) {
						callback.onComplete(null, review.getData());
					}
				} else {
					showRiskRecheckDialog(context, scene, entity, review.getData(), callback);
				}
			}
		});
	}

	private void showRiskRecheckDialog(final Activity context, final RiskScene scene, final RiskRecheckEntity entity, final Object data, final FunctionalCallback2<LCXError, Object> callback) {
		LCXLog.i("Display risk recheck dialog.");
		new RiskMessageDialog(context, entity, new RiskMessageDialog.RiskActionCallback() {
			@Override
			public void onComplete(DialogInterface dialog, String action) {
				switch (action) {
					case ACTION_FACE_RECOGNITION:
						break;
					// Closing settles the result: deny becomes RISK_ERROR with the dialog title,
					// and any other status passes the review data back as success.
					case ACTION_CLOSE:
						dialog.dismiss();
						logRiskEvent(LogEvent.RISK_RECHECK_CLOSE, scene, entity.getTitle(), entity.getDecisionStatus());
						LCXLog.i("User closed risk recheck dialog.");
						if (STATUS_DENY == entity.getDecisionStatus()) {
							// In the sign-in scene, a deny signs out a user who is already signed
							// in; with no user signed in yet, the flag records the denial instead.
							if (RiskScene.SIGN_IN == scene) {
								if (DataContainer.getInstance().isSignedIn()) {
									mSignInDenied = false;
									ServiceContainer.getInstance().getAuthService().signOut(context);
								} else {
									mSignInDenied = true;
								}
							}
							if (callback != null) {
								LCXError error = new LCXErrorImpl(LCXErrorCode.RISK_ERROR, entity.getTitle());
								LCXLog.e(error.getErrorMessage());
								callback.onComplete(error, null);
							}
						} else {
							if (callback != null) {
								callback.onComplete(null, data);
							}
						}
						break;
					// Customer service opens without dismissing the dialog or calling back, so the
					// dialog stays up for a later close.
					case ACTION_CUSTOMER_SERVICE:
						CustomerServiceProvider.getInstance().showCustomerService(context);
						break;
				}
			}
		}).show();
	}

	/**
	 * A reject is final: the dialog shows the server's title and content, closing it always
	 * reports RISK_ERROR with the title, and other actions are ignored.
	 */
	private void riskReject(final Context context, final RiskScene scene, final String message, final FunctionalCallback2<LCXError, Object> callback) {
		RiskRejectEntity entity = JsonUtil.toObject(message, RiskRejectEntity.class);
		if (entity == null || entity.getMessage() == null) {
			onSystemError("Invalid risk reject message", callback);
			return;
		}
		final String title = entity.getMessage().getTitle();
		final String content = entity.getMessage().getContent();
		LCXLog.i("Display risk reject dialog.");
		logRiskEvent(LogEvent.RISK_REJECT_DISPLAY, scene, title);
		new RiskMessageDialog(context, title, content, new RiskMessageDialog.RiskActionCallback() {
			@Override
			public void onComplete(DialogInterface dialog, String action) {
				if (ACTION_CLOSE.equals(action)) {
					dialog.dismiss();
					logRiskEvent(LogEvent.RISK_REJECT_CLOSE, scene, title);
					LCXLog.i("User closed risk reject dialog.");
					if (callback != null) {
						callback.onComplete(new LCXErrorImpl(LCXErrorCode.RISK_ERROR, title), null);
					}
				}
			}
		}).show();
	}

	private void onSystemError(String message, FunctionalCallback2<LCXError, Object> callback) {
		LCXLog.e(message);
		if (callback != null) {
			callback.onComplete(LCXErrorImpl.systemError(message), null);
		}
	}

	private void logAntiFraudSuccess(LogEvent event, String token, long time) {
		try {
			JSONObject memo = new JSONObject();
			memo.put("token", token);
			memo.put("cost_time", time);
			PluginDataStore.getInstance().logEvent(event, memo.toString());
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	/**
	 * The token is varargs so callers can leave it out; only the first value is recorded.
	 */
	private void logAntiFraudError(LogEvent event, int code, String message, long time, String... token) {
		try {
			JSONObject memo = new JSONObject();
			memo.put("code", code);
			memo.put("msg", message);
			memo.put("cost_time", time);
			if (token != null && token.length > 0) {
				memo.put("token", token[0]);
			}
			PluginDataStore.getInstance().logEvent(event, memo.toString());
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	/**
	 * Status is optional in the same way; only the first value is written.
	 */
	private void logRiskEvent(LogEvent event, RiskScene scene, String message, int... status) {
		try {
			JSONObject memo = new JSONObject();
			memo.put("scene", scene.desc);
			memo.put("msg", message);
			if (status != null && status.length > 0) {
				memo.put("status", status[0]);
			}
			PluginDataStore.getInstance().logEvent(event, memo.toString());
		} catch (Exception e) {
			LCXLog.e(e.getMessage());
		}
	}

	/**
	 * Nulling the field after cancel and purge lets later calls see that no timer is live.
	 */
	private void releaseTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	public void onDestroy() {
		releaseTimer();
	}

	/**
	 * Example: a start at 10000 ms and a call at 10250 ms gives 250.
	 */
	private long getTimeCost() {
		return System.currentTimeMillis() - mStartTime;
	}

	private void startTimer() {
		// Any earlier timer is cancelled first, so only the newest timeout stays scheduled.
		releaseTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timeout only releases waiters; the fetch and upload keep running and still
				// log when they finish.
				if (mLatch != null) {
					mLatch.countDown();
				}
				LCXLog.e("Timed out when obtain and upload anti-fraud data.");
			}
		}, 3000);
	}

	public boolean isSignInDenied() {
		return mSignInDenied;
	}

	public void setSignInDenied(boolean denied) {
		mSignInDenied = denied;
	}
}
