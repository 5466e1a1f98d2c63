/*
 * Last event of a removed shop; later loads throw AggregateDeletedException.
 */
package com.yn.channel.shop.api.event;

import lombok.Data;

@Data
public class ShopRemovedEvent {

    /** ID */
    private String id;
}
