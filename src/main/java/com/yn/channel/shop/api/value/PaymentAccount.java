package com.yn.channel.shop.api.value;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equal by id alone, so that an account is found by a PaymentAccount that holds only its id.
 */
@Data
@EqualsAndHashCode(of = "id")
public class PaymentAccount implements Serializable {

    /** ID */
    private String id;

    /**
     * 类型
     * @see com.yn.channel.shop.api.enums.PaymentAccountTypeEnum
     */
    private String type;
}
