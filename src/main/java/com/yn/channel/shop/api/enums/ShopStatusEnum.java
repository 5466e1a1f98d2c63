/*
 * Allowed shop status strings, checked by checkEnum.
 */
package com.yn.channel.shop.api.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 店铺状态 */
@Getter
@AllArgsConstructor
public enum ShopStatusEnum {
    /** 营业 */
    OPEN("OPEN"),
    /** 停业 */
    CLOSED("CLOSED");

    private final String value;

    /**
     * The match is exact, so "open" or null throws IllegalArgumentException naming the value.
     */
    public static void checkEnum(String value) {
        Arrays.stream(values()).filter(item -> item.value.equals(value)).findAny()
                .orElseThrow(() -> new IllegalArgumentException("ShopStatusEnum: " + value));
    }
}
