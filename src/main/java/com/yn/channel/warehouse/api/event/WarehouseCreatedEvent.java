/*
 * Published for a new warehouse; the test finds a shop's main warehouse by its shopId.
 */
package com.yn.channel.warehouse.api.event;

import lombok.Data;

@Data
public class WarehouseCreatedEvent {

    /** ID */
    private String id;

    /** 名称 */
    private String name;

    /** 描述 */
    private String description;

    /** 店铺ID */
    private String shopId;
}
