/*
 * Removes accounts by ID; the test expects unknown IDs to be ignored.
 */
package com.yn.channel.shop.api.command;

import java.util.Set;

import lombok.Data;

@Data
public class ShopPaymentAccountRemoveCommand {

    /** 店铺ID */
    private String shopId;

    /** 支付信息ID */
    private Set<String> paymentAccountIds;
}
