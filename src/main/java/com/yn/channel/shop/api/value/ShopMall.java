/*
 * Mall name and logo; Serializable, so BeanUtils.deepClone copies it by serialization.
 */
package com.yn.channel.shop.api.value;

import java.io.Serializable;

import lombok.Data;

@Data
public class ShopMall implements Serializable {

    /** 名称 */
    private String name;

    /** 图标 */
    private String logo;
}
