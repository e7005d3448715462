/*
 * Captures the generic type ArrayList<ServerProductEntity> so Gson can deserialize a JSON array
 * into that list.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.ServerProductEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ServerProductListTypeToken extends TypeToken<ArrayList<ServerProductEntity>> {
    public ServerProductListTypeToken() {}
}
