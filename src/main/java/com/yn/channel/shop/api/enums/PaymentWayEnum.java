/*
 * Allowed payment way strings, checked by checkEnum.
 */
package com.yn.channel.shop.api.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 交易方式 */
@Getter
@AllArgsConstructor
public enum PaymentWayEnum {
    /** 现金 */
    CASH("CASH"),
    /** 线上支付 */
    ONLINE("ONLINE");

    private final String value;

    /**
     * The match is exact and case-sensitive, so "cash" or null throws IllegalArgumentException
     * naming the value.
     */
    public static void checkEnum(String value) {
        Arrays.stream(values()).filter(item -> item.value.equals(value)).findAny()
                .orElseThrow(() -> new IllegalArgumentException("PaymentWayEnum: " + value));
    }
}
