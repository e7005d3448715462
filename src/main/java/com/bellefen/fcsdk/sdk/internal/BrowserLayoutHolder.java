/*
 * Wraps a BrowserContentLayout so it can be passed where a MarkerInterface is expected; it adds no
 * behavior.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.internal.common.ui.browser.BrowserContentLayout;

public final class BrowserLayoutHolder implements MarkerInterface {
  public final BrowserContentLayout layout;

  public BrowserLayoutHolder(BrowserContentLayout layout) {
    this.layout = layout;
  }
}
