/*
 * Sets a shop's location, photo, description and phone but not its name; the test expects a
 * refusal when the metadata names another shop.
 */
package com.yn.channel.shop.api.command;

import lombok.Data;

@Data
public class ShopUpdateInfoCommand {

    /** 店铺ID */
    private String shopId;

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
}
