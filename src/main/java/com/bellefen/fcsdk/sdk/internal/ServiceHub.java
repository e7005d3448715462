package com.bellefen.fcsdk.sdk.internal;

/**
 * Holds the sign-in and purchase managers the public API calls. The fields are not final, because
 * the debug tool swaps in its own managers by reflection.
 */
public final class ServiceHub {
    public static ServiceHub instance;

    public SignInManager signInManager = new SignInManager();
    public ProductRepository purchaseManager = new ProductRepository();

    public static ServiceHub getInstance() {
        if (instance == null) {
            instance = new ServiceHub();
        }
        return instance;
    }
}
