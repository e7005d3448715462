package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * Web page addresses of the module config; nothing reads them yet.
 */
public class WebUrlEntity {
}
