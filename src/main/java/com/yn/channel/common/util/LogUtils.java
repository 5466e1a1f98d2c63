/*
 * Static helper that logs an error message with its throwable through SLF4J.
 */
package com.yn.channel.common.util;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LogUtils {

    public static void error(String message, Throwable throwable) {
        log.error(message, throwable);
    }
}
