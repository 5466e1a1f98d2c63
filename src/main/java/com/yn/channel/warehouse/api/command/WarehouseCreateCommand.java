/*
 * Asks for a new warehouse with this id, name and description.
 */
package com.yn.channel.warehouse.api.command;

import lombok.Data;

@Data
public class WarehouseCreateCommand {

    /** ID */
    private String id;

    /** 名称 */
    private String name;

    /** 描述 */
    private String description;
}
