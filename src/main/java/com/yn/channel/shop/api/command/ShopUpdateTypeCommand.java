/*
 * Changes a shop's type; the test sends it with empty metadata.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

@Data
public class ShopUpdateTypeCommand {

    /** ID */
    private String id;

    /** 类型 */
    private String shopType;
}
