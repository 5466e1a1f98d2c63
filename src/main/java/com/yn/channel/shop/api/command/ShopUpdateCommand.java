/*
 * Replaces a shop's editable fields. Warehouse, mall, type and creation time are absent here, and
 * the test expects them kept. A ShopUpdateNameEvent follows only when shopName differs from the
 * current name.
 */
package com.yn.channel.shop.api.command;

import com.yn.channel.shop.api.value.PaymentAccount;

import java.util.Set;

import lombok.Data;

@Data
public class ShopUpdateCommand {

    /** ID */
    private String id;

    /** 名称 */
    private String shopName;

    /** 简称 */
    private String shopShortName;

    /** 地点 */
    private String area;

    /** 地点code */
    private String areaCode;

    /** 详细地址 */
    private String address;

    /** 照片 */
    private String photo;

    /** 描述 */
    private String description;

    /** 联系电话 */
    private String phone;

    /** 交易方式 */
    private Set<String> paymentWay;

    /** 支付信息 */
    private Set<PaymentAccount> paymentAccounts;

    /** 状态 */
    private String status;
}
