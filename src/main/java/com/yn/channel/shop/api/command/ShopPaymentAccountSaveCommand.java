/*
 * Adds the account, or replaces the one that has the same ID.
 */
package com.yn.channel.shop.api.command;

import com.yn.channel.shop.api.value.PaymentAccount;

import lombok.Data;

@Data
public class ShopPaymentAccountSaveCommand {

    /** 店铺ID */
    private String shopId;

    /** 支付信息 */
    private PaymentAccount paymentAccount;
}
