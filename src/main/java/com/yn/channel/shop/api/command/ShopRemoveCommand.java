/*
 * Deletes the shop; loading it afterwards throws AggregateDeletedException.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

@Data
public class ShopRemoveCommand {

    /** ID */
    private String id;
}
