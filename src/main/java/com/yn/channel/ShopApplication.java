/*
 * Boots the Spring application; scanning from com.yn.channel picks up AxonConfig and every
 * component beneath it.
 */
package com.yn.channel;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ShopApplication {

    public static void main(String[] args) {
        SpringApplication.run(ShopApplication.class, args);
    }
}
