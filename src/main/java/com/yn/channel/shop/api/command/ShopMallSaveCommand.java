/*
 * Replaces a shop's mall name and logo as a whole; a null logo clears it.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

@Data
public class ShopMallSaveCommand {

    /** 店铺ID */
    private String shopId;

    /** 名称 */
    private String name;

    /** 图标 */
    private String logo;
}
