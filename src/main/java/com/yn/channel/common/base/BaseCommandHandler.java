package com.yn.channel.common.base;

import java.util.Objects;

import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.messaging.MetaData;

public abstract class BaseCommandHandler {

    /**
     * Refuses a caller whose metadata names another shop than the target's own.
     */
    protected void checkAuthorization(Aggregate<? extends BaseAggregate> target, MetaData metaData) {
        String shopId = target.invoke(BaseAggregate::getShopId);
        if (!Objects.equals(shopId, metaData.get(BaseAggregate.SHOP_ID))) {
            throw new SecurityException("No access to shop " + shopId);
        }
    }
}
