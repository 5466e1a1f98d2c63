/*
 * Stand-in for the warehouse service, which is outside this code. It handles
 * WarehouseCreateCommand and publishes the WarehouseCreatedEvent that ShopCreateSaga waits for.
 */
package com.yn.channel.warehouse.stub;

import com.yn.channel.common.base.BaseAggregate;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.warehouse.api.command.WarehouseCreateCommand;
import com.yn.channel.warehouse.api.event.WarehouseCreatedEvent;

import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.eventhandling.EventBus;
import org.axonframework.eventhandling.GenericEventMessage;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WarehouseStubHandler {

    @Autowired
    private EventBus eventBus;

    @CommandHandler
    public String handle(WarehouseCreateCommand command, MetaData metaData) {
        WarehouseCreatedEvent event = new WarehouseCreatedEvent();
        BeanUtils.copyProperties(command, event);
        event.setShopId((String) metaData.get(BaseAggregate.SHOP_ID));
        eventBus.publish(new GenericEventMessage<>(event, metaData));
        return command.getId();
    }
}
