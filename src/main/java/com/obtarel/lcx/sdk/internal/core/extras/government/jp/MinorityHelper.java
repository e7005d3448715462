/*
 * Caches minority texts delivered as a list, keeping the whole list and picking out one entity for
 * each of three known types so dialogs can fetch them directly. All state is static and shared by
 * every caller. Each typed getter returns null until a list containing an entity of that type has
 * been supplied.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.jp;

import android.text.TextUtils;

import com.obtarel.lcx.sdk.internal.repository.entities.init.MinorityTextEntity;

import java.util.List;

public class MinorityHelper {
    private static final String MINORITY_TYPE_CONFIRM = "MINORITY_IDENTIFY";
    private static final String MINORITY_TYPE_INPUT = "MINORITY_ENTER";
    private static final String MINORITY_TYPE_LIMIT = "MINORITY_LIMIT";

    private static List<MinorityTextEntity> minorityEntityList;

    private static MinorityTextEntity minorityConfirmEntity;
    private static MinorityTextEntity minorityInputEntity;
    private static MinorityTextEntity minorityLimitEntity;

    /**
     * A null list is ignored and keeps earlier state; otherwise the list is stored as given. Null
     * entries, entries without a type and unknown types are skipped. A later entry replaces an
     * earlier one of the same type, so two confirm entries leave the second cached. A type absent
     * from a new list keeps its earlier entity.
     */
    public static void setMinorityEntityList(List<MinorityTextEntity> entityList) {
        if (entityList == null) {
            return;
        }
        minorityEntityList = entityList;
        for (MinorityTextEntity entity : entityList) {
            if (entity == null) {
                continue;
            }
            String type = entity.getType();
            if (TextUtils.isEmpty(type)) {
                continue;
            }
            switch (type) {
                case MINORITY_TYPE_CONFIRM:
                    minorityConfirmEntity = entity;
                    break;
                case MINORITY_TYPE_INPUT:
                    minorityInputEntity = entity;
                    break;
                case MINORITY_TYPE_LIMIT:
                    minorityLimitEntity = entity;
                    break;
            }
        }
    }

    public static List<MinorityTextEntity> getMinorityEntityList() {
        return minorityEntityList;
    }

    public static MinorityTextEntity getMinorityConfirmEntity() {
        return minorityConfirmEntity;
    }

    public static MinorityTextEntity getMinorityInputEntity() {
        return minorityInputEntity;
    }

    public static MinorityTextEntity getMinorityLimitEntity() {
        return minorityLimitEntity;
    }
}
