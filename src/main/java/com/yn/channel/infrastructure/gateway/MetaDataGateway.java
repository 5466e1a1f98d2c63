package com.yn.channel.infrastructure.gateway;

import org.axonframework.messaging.MetaData;

/**
 * Sends a command with the caller's metadata and waits for its result.
 */
public interface MetaDataGateway {

    <R> R sendAndWait(Object command, MetaData metaData);
}
