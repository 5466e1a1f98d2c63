/*
 * Gives each new shop a primary warehouse across two steps. The ShopCreatedEvent handler starts
 * the saga, records the shop id and sends a warehouse create command with a generated id. The
 * WarehouseCreatedEvent handler, found through the shopId association, sends an attach command
 * marked primary and ends the saga. shopId, warehouseId and errorCount are saga state shared by
 * both handlers, and errorCount limits each step to three sends.
 */
package com.yn.channel.shop.domain;

import com.yn.channel.common.util.LogUtils;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.shop.api.command.ShopAttachWarehouseCommand;
import com.yn.channel.shop.api.event.ShopCreatedEvent;
import com.yn.channel.warehouse.api.command.WarehouseCreateCommand;
import com.yn.channel.warehouse.api.event.WarehouseCreatedEvent;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.common.IdentifierFactory;
import org.axonframework.eventhandling.saga.EndSaga;
import org.axonframework.eventhandling.saga.SagaEventHandler;
import org.axonframework.eventhandling.saga.SagaLifecycle;
import org.axonframework.eventhandling.saga.StartSaga;
import org.axonframework.messaging.MetaData;
import org.axonframework.spring.stereotype.Saga;
import org.springframework.beans.factory.annotation.Autowired;

@Saga
public class ShopCreateSaga {

    @Autowired
    private transient MetaDataGateway commandGateway;

    private String shopId;
    private String warehouseId;
    private Integer errorCount = 0;
    private static final transient Integer MAX_ERROR_COUNT = 3;

    @StartSaga
    @SagaEventHandler(associationProperty="id")
    public void on(ShopCreatedEvent event, MetaData metaData) {
        shopId = event.getId();
        // The second handler matches incoming WarehouseCreatedEvents on this "shopId" association.
        SagaLifecycle.associateWith("shopId", shopId);
        // Adds the shop id to the metadata sent with the warehouse command.
        metaData = metaData.and("shopId", shopId);
        WarehouseCreateCommand warehouseCreateCommand = new WarehouseCreateCommand();
        warehouseCreateCommand.setName(event.getShopShortName());
        warehouseCreateCommand.setDescription(event.getShopName() + "-主仓");
        // Up to three attempts, each with a fresh warehouse id. After three failures warehouseId
        // stays null and the saga ends, as no WarehouseCreatedEvent will come.
        while (StringUtils.isEmpty(warehouseId) && errorCount < MAX_ERROR_COUNT) {
            try {
                warehouseId = IdentifierFactory.getInstance().generateIdentifier();
                warehouseCreateCommand.setId(warehouseId);
                // Blocks until the command is handled; any exception it throws counts as a failed
                // attempt and leads to a retry.
                commandGateway.sendAndWait(warehouseCreateCommand, metaData);
                break;
            }catch (Exception e) {
                warehouseId = null;
                errorCount++;
                e.printStackTrace();
                LogUtils.error("ShopCreateSagaError(shopId=" + shopId + ")", e);
            }
        }
        if (StringUtils.isEmpty(warehouseId)) {
            SagaLifecycle.end();
        }
        // Resets the counter so the attach step in the second handler gets its own three attempts.
        errorCount = 0;
    }


    @EndSaga
    @SagaEventHandler(associationProperty="shopId", keyName = "shopId")
    public void on(WarehouseCreatedEvent event, MetaData metaData) {
        ShopAttachWarehouseCommand command = new ShopAttachWarehouseCommand();
        command.setId(shopId);
        command.setWarehouseId(warehouseId);
        // Primary is true, so Shop.attachWarehouse also sets this warehouse as the shop's main
        // warehouseId.
        command.setPrimary(Boolean.TRUE);
        // Tries up to three sends. If all three fail, the @EndSaga still ends the saga and the
        // warehouse stays created but not attached to the shop.
        while (errorCount < MAX_ERROR_COUNT) {
            try {
                commandGateway.sendAndWait(command, metaData);
                break;
            }catch (Exception e) {
                errorCount++;
                e.printStackTrace();
                LogUtils.error("ShopCreateSagaError(shopId=" + shopId + ")", e);
            }
        }
    }
}
