/*
 * Keeps one shop as an event-sourced Axon aggregate: each mutating method checks and fills in its
 * command, builds an event and applies it, and the event-sourcing handlers at the end copy that
 * event onto the fields. Creation emits ShopCreatedEvent and removal emits ShopRemovedEvent. Every
 * other mutator emits a ShopUpdatedEvent holding the whole shop, current state plus the change,
 * because the single update handler overwrites all fields from the event. A full update whose shop
 * name differs also emits a ShopUpdateNameEvent right after the update event.
 */
package com.yn.channel.shop.domain;

import com.yn.channel.common.base.BaseAggregate;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.shop.api.command.ShopAttachWarehouseCommand;
import com.yn.channel.shop.api.command.ShopCreateCommand;
import com.yn.channel.shop.api.command.ShopMallSaveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountRemoveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountSaveCommand;
import com.yn.channel.shop.api.command.ShopRemoveCommand;
import com.yn.channel.shop.api.command.ShopUpdateCommand;
import com.yn.channel.shop.api.command.ShopUpdateInfoCommand;
import com.yn.channel.shop.api.command.ShopUpdateTypeCommand;
import com.yn.channel.shop.api.enums.PaymentAccountTypeEnum;
import com.yn.channel.shop.api.enums.PaymentWayEnum;
import com.yn.channel.shop.api.enums.ShopStatusEnum;
import com.yn.channel.shop.api.event.ShopCreatedEvent;
import com.yn.channel.shop.api.event.ShopRemovedEvent;
import com.yn.channel.shop.api.event.ShopUpdateNameEvent;
import com.yn.channel.shop.api.event.ShopUpdatedEvent;
import com.yn.channel.shop.api.value.PaymentAccount;
import com.yn.channel.shop.api.value.ShopMall;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.commandhandling.model.AggregateLifecycle;
import org.axonframework.common.IdentifierFactory;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.messaging.GenericMessage;
import org.axonframework.messaging.MetaData;
import org.axonframework.spring.stereotype.Aggregate;
import org.springframework.util.CollectionUtils;

import static org.axonframework.commandhandling.model.AggregateLifecycle.apply;

@Aggregate
@Data
public class Shop extends BaseAggregate{

    @AggregateIdentifier
    private String id;

    /** 名称 */
    private String shopName;

    /** 简称 */
    private String shopShortName;

    /** 地点 */
    private String area;

    /** 地点code */
    private String areaCode;

    /** 详细地址 */
    private String address;

    /** 照片 */
    private String photo;

    /** 描述 */
    private String description;

    /** 联系电话 */
    private String phone;

    /** 交易方式 */
    private Set<String> paymentWay;

    /**
     * 支付信息
     * @see PaymentAccount
     */
    private Set<PaymentAccount> paymentAccounts;

    /**
     * 仓库ID
     */
    private String warehouseId;

    /**
     * 仓库ID列表
     */
    private Set<String> warehouseIds;

    /** 状态 */
    private String status;

    /**
     * 类型
     */
    private String shopType;

    /**
     * 商城信息
     * @see ShopMall
     */
    private ShopMall shopMall;

    /**
     * 创建时间
     */
    private Date created;

    /**
     * Returns an empty instance with no events applied; ShopConfig's prototype bean calls it, and
     * the aggregate factory rebuilds state on it from stored events.
     */
    public Shop(){}

    /**
     * Fills the command in place before copying it to the event: a missing shop id, any payment
     * account without an id and a blank short name (taken from shopName) are filled in, so the
     * stored event already holds the final values.
     */
    public Shop(ShopCreateCommand command, MetaData metaData){
        checkEnum(command.getPaymentWay(), command.getStatus());

        if (StringUtils.isBlank(command.getId())){
            command.setId(IdentifierFactory.getInstance().generateIdentifier());
        }
        if (!CollectionUtils.isEmpty(command.getPaymentAccounts())){
            command.getPaymentAccounts().stream().forEach(item -> {
                if (StringUtils.isBlank(item.getId())){
                    item.setId(IdentifierFactory.getInstance().generateIdentifier());
                }
            });
        }
        if (StringUtils.isBlank(command.getShopShortName())){
            command.setShopShortName(command.getShopName());
        }
        ShopCreatedEvent event = new ShopCreatedEvent();
        BeanUtils.copyProperties(command, event);
        // The creation time is set here rather than in the handler, so replaying the event later
        // keeps the original time.
        event.setCreated(new Date());
        event.setWarehouseId(command.getWarehouseId());
        apply(event, metaData);
    }

    public void update(ShopUpdateCommand command, MetaData metaData){
        // A blank status defaults to OPEN before validation, so a caller may leave status out of a
        // full update.
        if (StringUtils.isBlank(command.getStatus())){
            command.setStatus(ShopStatusEnum.OPEN.getValue());
        }
        checkEnum(command.getPaymentWay(), command.getStatus());

        if (!CollectionUtils.isEmpty(command.getPaymentAccounts())){
            command.getPaymentAccounts().stream().forEach(item -> {
                if (StringUtils.isBlank(item.getId())){
                    item.setId(IdentifierFactory.getInstance().generateIdentifier());
                }
            });
        }

        if (StringUtils.isBlank(command.getShopShortName())){
            command.setShopShortName(command.getShopName());
        }
        ShopStatusEnum.checkEnum(command.getStatus());
        ShopUpdatedEvent event = new ShopUpdatedEvent();
        BeanUtils.copyProperties(command, event);
        // The warehouses, mall, type and creation date come from current state, so a full update
        // never changes them. Only attachWarehouse, saveMall and updateType do.
        event.setWarehouseId(warehouseId);
        event.setWarehouseIds(warehouseIds);
        event.setShopMall(shopMall);
        event.setShopType(shopType);
        event.setCreated(created);
        // Example: a name change from "A" to "B" applies the ShopUpdatedEvent first and then a
        // ShopUpdateNameEvent carrying this id and "B"; with an unchanged name only the update
        // event is applied. The aggregate has no sourcing handler for the name event, so it
        // changes no fields here.
        if (!command.getShopName().equals(shopName)) {
            ShopUpdateNameEvent updateNameEvent = new ShopUpdateNameEvent();
            updateNameEvent.setShopName(event.getShopName());
            updateNameEvent.setId(id);
            apply(event, metaData)
                    .andThenApply(() -> new GenericMessage<>(updateNameEvent, metaData));
        } else {
            apply(event, metaData);
        }
    }

    /**
     * Checks each payment way and the status; a null or empty payment-way set skips the per-item
     * check, but the status is checked every time.
     */
    private void checkEnum(Set<String> paymentWay, String status) {
        if (!CollectionUtils.isEmpty(paymentWay)){
            paymentWay.forEach(item -> PaymentWayEnum.checkEnum(item));
        }
        ShopStatusEnum.checkEnum(status);
    }

    /**
     * Upserts one payment account on a copy of the current state. A blank id gets a fresh one and
     * the account is added. An existing id first removes the equal entry, then adds the new one,
     * so the replacement works only if PaymentAccount equality matches the stored entry.
     */
    public void savePaymentAccount(ShopPaymentAccountSaveCommand command, MetaData metaData) {
        PaymentAccountTypeEnum.checkEnum(command.getPaymentAccount().getType());
        ShopUpdatedEvent event = new ShopUpdatedEvent();
        BeanUtils.copyProperties(this, event);
        // Gives the event an empty set when the shop has none yet, so the following remove and add
        // calls never see null.
        if (CollectionUtils.isEmpty(event.getPaymentAccounts())){
            event.setPaymentAccounts(new HashSet<>());
        }
        if (StringUtils.isBlank(command.getPaymentAccount().getId())){
            command.getPaymentAccount().setId(IdentifierFactory.getInstance().generateIdentifier());
        }else {
            event.getPaymentAccounts().remove(command.getPaymentAccount());
        }
        event.getPaymentAccounts().add(command.getPaymentAccount());
        apply(event, metaData);
    }

    /**
     * For each id, builds a probe PaymentAccount holding only that id and removes the matching
     * entry. An id that is not present leaves the set unchanged, so unknown ids are ignored.
     */
    public void removePaymentAccount(ShopPaymentAccountRemoveCommand command, MetaData metaData) {
        ShopUpdatedEvent event = new ShopUpdatedEvent();
        BeanUtils.copyProperties(this, event);
        if (CollectionUtils.isEmpty(event.getPaymentAccounts())){
            event.setPaymentAccounts(new HashSet<>());
        }
        command.getPaymentAccountIds().forEach(removeId -> {
            PaymentAccount removeItem = new PaymentAccount();
            removeItem.setId(removeId);
            event.getPaymentAccounts().remove(removeItem);
        });
        apply(event, metaData);
    }

    /**
     * Replaces the whole mall value with a new ShopMall built only from the command's properties;
     * the previous mall is not merged in.
     */
    public void saveMall(ShopMallSaveCommand command, MetaData metaData) {
        ShopUpdatedEvent event = new ShopUpdatedEvent();
        BeanUtils.copyProperties(this, event);
        ShopMall shopMall = new ShopMall();
        BeanUtils.copyProperties(command, shopMall);
        event.setShopMall(shopMall);
        apply(event, metaData);
    }

    /**
     * Copies the current state first and the command second, so the command's properties win over
     * current values in the resulting full-state event.
     */
    public void updateInfo(ShopUpdateInfoCommand command, MetaData metaData) {
        ShopUpdatedEvent event = new ShopUpdatedEvent();
        BeanUtils.copyProperties(this, event);
        BeanUtils.copyProperties(command, event);
        apply(event, metaData);
    }

    public void updateType(ShopUpdateTypeCommand command, MetaData metaData) {
        ShopUpdatedEvent event = new ShopUpdatedEvent();
        BeanUtils.copyProperties(this, event);
        event.setShopType(command.getShopType());
        apply(event, metaData);
    }

    /**
     * The event comes from the command alone; its sourcing handler marks the aggregate deleted,
     * after which the repository no longer loads it for further commands.
     */
    public void remove(ShopRemoveCommand command, MetaData metaData) {
        ShopRemovedEvent event = new ShopRemovedEvent();
        BeanUtils.copyProperties(command, event);
        apply(event, metaData);
    }

    public void attachWarehouse(ShopAttachWarehouseCommand command, MetaData metaData){
        ShopUpdatedEvent event = new ShopUpdatedEvent();
        // Uses deepClone, unlike the other mutators, before the warehouse set is changed.
        BeanUtils.deepClone(this, event);
        // Example: with warehouseId W1 and warehouseIds {W1}, attaching W2 as non-primary gives W1
        // and {W1, W2}, while attaching W2 as primary gives W2 and {W1, W2}.
        if (command.getPrimary()) {
            event.setWarehouseId(command.getWarehouseId());
        }
        if (event.getWarehouseIds() == null) {
            event.setWarehouseIds(new HashSet<>());
        }
        event.getWarehouseIds().add(command.getWarehouseId());
        apply(event, metaData);
    }

    @EventSourcingHandler
    public void on(ShopCreatedEvent event, MetaData metaData){
        // Copies the event onto the fields, then lets the base class take data from the metadata,
        // and sets shopId only after the copy has set id.
        BeanUtils.copyProperties(event, this);
        applyDataFromMetaData(metaData);
        setShopId(id);
    }

    @EventSourcingHandler
    public void on(ShopUpdatedEvent event, MetaData metaData) {
        // Overwrites the fields with every property of the event; this is why each update-style
        // mutator first copies the current state into its event.
        BeanUtils.copyProperties(event, this);
    }

    @EventSourcingHandler
    public void on(ShopRemovedEvent event, MetaData metaData){
        AggregateLifecycle.markDeleted();
    }
}
