/*
 * Allowed PaymentAccount type strings; checkEnum is how a raw type is validated against them.
 */
package com.yn.channel.shop.api.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 支付账户类型 */
@Getter
@AllArgsConstructor
public enum PaymentAccountTypeEnum {
    /** 支付宝 */
    ALIPAY("ALIPAY"),
    /** 微信 */
    WECHAT("WECHAT"),
    /** 银行卡 */
    BANK("BANK");

    private final String value;

    /**
     * Returns silently on a match; the match is exact, so "alipay" or null throws
     * IllegalArgumentException naming the value.
     */
    public static void checkEnum(String value) {
        Arrays.stream(values()).filter(item -> item.value.equals(value)).findAny()
                .orElseThrow(() -> new IllegalArgumentException("PaymentAccountTypeEnum: " + value));
    }
}
