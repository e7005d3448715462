/*
 * Mutable holder for one UpdateInterface provider, replaced by assigning the field.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.domain.interfaces.UpdateInterface;

public final class UpdateHolder {
  public UpdateInterface provider;
}
