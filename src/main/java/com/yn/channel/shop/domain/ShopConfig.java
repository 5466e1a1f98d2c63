/*
 * Wires the Shop aggregate into Spring and Axon: a prototype Shop bean, an aggregate factory that
 * creates instances from that bean by name, and a caching event-sourcing repository. The
 * repository reads from the injected event store and asks the injected snapshotter for a snapshot
 * once the event-count trigger fires.
 */
package com.yn.channel.shop.domain;

import org.axonframework.commandhandling.model.Repository;
import org.axonframework.common.caching.JCacheAdapter;
import org.axonframework.eventsourcing.AggregateFactory;
import org.axonframework.eventsourcing.CachingEventSourcingRepository;
import org.axonframework.eventsourcing.EventCountSnapshotTriggerDefinition;
import org.axonframework.eventsourcing.Snapshotter;
import org.axonframework.eventsourcing.eventstore.EventStore;
import org.axonframework.spring.eventsourcing.SpringPrototypeAggregateFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class ShopConfig {

    @Autowired
    private EventStore eventStore;

    @Autowired
    private Snapshotter snapshotter;

    @Bean
    @Scope("prototype")
    public Shop shop() {
        return new Shop();
    }

    @Bean
    public AggregateFactory<Shop> shopFactory(){
        SpringPrototypeAggregateFactory<Shop> springPrototypeAggregateFactory =
                new SpringPrototypeAggregateFactory<>();
        // This name has to match the bean name produced by the shop() method, or the factory
        // cannot find the bean.
        springPrototypeAggregateFactory.setPrototypeBeanName("shop");
        return springPrototypeAggregateFactory;
    }

    @Bean
    public Repository<Shop> shopRepository(AggregateFactory<Shop> factory, JCacheAdapter cacheAdapter){
        // The event-count threshold is 1, so snapshots are triggered after very few events and
        // replay from the store stays short.
        EventCountSnapshotTriggerDefinition snapshotTriggerDefinition = new EventCountSnapshotTriggerDefinition(snapshotter, 1);
        // The JCache adapter sits in front of the event store, so cached aggregates are served
        // without replaying events.
        return new CachingEventSourcingRepository<>(factory, eventStore, cacheAdapter, snapshotTriggerDefinition);
    }

}
