package com.bellefen.fcsdk.sdk.common.cloud;

import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

/**
 * A message between the game and the cloud-gaming host that streams it.
 */
public class CloudMessage {
    private String type;
    private boolean fromCloud;

    public void setType(String type) {
        this.type = type;
    }

    public void setFromCloud(boolean fromCloud) {
        this.fromCloud = fromCloud;
    }

    public String toJson() {
        return JsonUtil.toJSONString(this);
    }
}
