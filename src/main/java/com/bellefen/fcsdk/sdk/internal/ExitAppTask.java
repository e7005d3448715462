/*
 * Runnable that closes the app through AppUtil.exitApp, using the activity held by the given
 * ConsentDialogHolder.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

public final class ExitAppTask implements Runnable {
  public final ConsentDialogHolder owner;

  public ExitAppTask(ConsentDialogHolder owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    AppUtil.exitApp(owner.activity);
  }
}
