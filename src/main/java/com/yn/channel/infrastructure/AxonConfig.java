/*
 * Registers three Axon beans: a snapshotter, the JCache store that caches aggregates, and the
 * MetaDataGateway proxy that sends commands together with the caller's metadata. None of them
 * depends on another, and the test reads the cache and the snapshots directly.
 */
package com.yn.channel.infrastructure;

import com.yn.channel.infrastructure.gateway.MetaDataGateway;

import javax.cache.Cache;
import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;

import org.axonframework.commandhandling.CommandBus;
import org.axonframework.common.caching.JCacheAdapter;
import org.axonframework.spring.commandhandling.gateway.CommandGatewayFactoryBean;
import org.axonframework.spring.eventsourcing.SpringAggregateSnapshotterFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AxonConfig {

    /**
     * Name of the aggregate cache, whose entries are keyed by aggregate ID.
     */
    private static final String AGGREGATE_CACHE = "aggregates";

    /**
     * Axon's Spring factory bean, which assembles a snapshotter from the aggregate factories it
     * finds in the context.
     */
    @Bean
    public SpringAggregateSnapshotterFactoryBean snapshotter() {
        return new SpringAggregateSnapshotterFactoryBean();
    }

    /**
     * Aggregates are stored by reference, because Shop is not serializable. A cache of the same
     * name that another context in this JVM made is taken as it is.
     */
    @Bean
    public JCacheAdapter cacheAdapter() {
        // Uses the default provider and manager; getCachingProvider throws CacheException when the
        // classpath holds no JCache provider, or more than one.
        CacheManager cacheManager = Caching.getCachingProvider().getCacheManager();
        Cache<Object, Object> cache = cacheManager.getCache(AGGREGATE_CACHE);
        // createCache throws when the name is already taken, so an existing cache is looked up
        // first.
        if (cache == null) {
            cache = cacheManager.createCache(AGGREGATE_CACHE, new MutableConfiguration<>().setStoreByValue(false));
        }
        return new JCacheAdapter(cache);
    }

    /**
     * The proxy puts the MetaData argument on the command message, and sendAndWait blocks until
     * the handler replies.
     */
    @Bean
    public CommandGatewayFactoryBean<MetaDataGateway> metaDataGateway(CommandBus commandBus) {
        CommandGatewayFactoryBean<MetaDataGateway> factoryBean = new CommandGatewayFactoryBean<>();
        factoryBean.setCommandBus(commandBus);
        factoryBean.setGatewayInterface(MetaDataGateway.class);
        return factoryBean;
    }
}
