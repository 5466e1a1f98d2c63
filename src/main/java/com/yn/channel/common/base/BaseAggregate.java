/*
 * Holds the ID of the shop an aggregate belongs to; applyDataFromMetaData copies it from the
 * message's shopId metadata entry.
 */
package com.yn.channel.common.base;

import lombok.Data;
import org.axonframework.messaging.MetaData;

@Data
public abstract class BaseAggregate {

    public static final String SHOP_ID = "shopId";

    /** 所属店铺ID */
    private String shopId;

    protected void applyDataFromMetaData(MetaData metaData) {
        shopId = (String) metaData.get(SHOP_ID);
    }
}
