/*
 * Gson type token that keeps the generic type ArrayList of SubscriptionRecordEntity for parsing a
 * JSON list.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SubscriptionRecordListToken extends TypeToken<ArrayList<SubscribeVerifyEntity.SubscriptionRecordEntity>> {
    public SubscriptionRecordListToken() {}
}
