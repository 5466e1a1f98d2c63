/*
 * Stored after ShopUpdatedEvent, and only when an update changes the name.
 */
package com.yn.channel.shop.api.event;

import lombok.Data;

@Data
public class ShopUpdateNameEvent {

    /** ID */
    private String id;

    /** 名称 */
    private String shopName;
}
