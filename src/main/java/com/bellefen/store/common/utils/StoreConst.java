package com.bellefen.store.common.utils;

/**
 * Intent extra keys of a third-party bind result.
 */
public interface StoreConst {
    String key_unionId = "unionId";
    String key_level = "level";
    String key_level_type = "levelType";
}
