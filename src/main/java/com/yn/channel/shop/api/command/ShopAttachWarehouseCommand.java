/*
 * Adds warehouseId to shop id's warehouses; primary true also makes it the main warehouse.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

@Data
public class ShopAttachWarehouseCommand {

    /** ID */
    private String id;

    /** 仓库ID */
    private String warehouseId;

    /** 是否主仓 */
    private Boolean primary;
}
