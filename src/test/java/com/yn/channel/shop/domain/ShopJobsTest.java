/*
 * Integration tests that boot the Spring context and drive the Shop aggregate only through
 * MetaDataGateway. They check each outcome by loading the aggregate in a fresh unit of work, or by
 * reading the payloads stored under its ID. Commands on an existing shop mostly carry metadata
 * naming that shop, since the tests expect a command naming another shop to be refused. The test
 * methods share the context, including its event store and aggregate cache, so each method creates
 * its own shop and checks only that shop's ID.
 */
package com.yn.channel.shop.domain;

import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.shop.api.command.ShopAttachWarehouseCommand;
import com.yn.channel.shop.api.command.ShopCreateCommand;
import com.yn.channel.shop.api.command.ShopMallSaveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountRemoveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountSaveCommand;
import com.yn.channel.shop.api.command.ShopRemoveCommand;
import com.yn.channel.shop.api.command.ShopUpdateCommand;
import com.yn.channel.shop.api.command.ShopUpdateInfoCommand;
import com.yn.channel.shop.api.command.ShopUpdateTypeCommand;
import com.yn.channel.shop.api.event.ShopCreatedEvent;
import com.yn.channel.shop.api.event.ShopRemovedEvent;
import com.yn.channel.shop.api.event.ShopUpdateNameEvent;
import com.yn.channel.shop.api.event.ShopUpdatedEvent;
import com.yn.channel.shop.api.value.PaymentAccount;
import com.yn.channel.warehouse.api.event.WarehouseCreatedEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.axonframework.commandhandling.model.Repository;
import org.axonframework.common.caching.JCacheAdapter;
import org.axonframework.eventhandling.EventMessage;
import org.axonframework.eventsourcing.AggregateDeletedException;
import org.axonframework.eventsourcing.eventstore.EventStorageEngine;
import org.axonframework.eventsourcing.eventstore.EventStore;
import org.axonframework.messaging.MetaData;
import org.axonframework.messaging.unitofwork.DefaultUnitOfWork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.*;

@RunWith(SpringRunner.class)
@SpringBootTest
public class ShopJobsTest {

    /**
     * Proxy built by AxonConfig; sending through it is how metadata reaches the handlers.
     */
    @Autowired
    private MetaDataGateway gateway;

    /**
     * Loads need an active unit of work, which load opens for each call.
     */
    @Autowired
    private Repository<Shop> shopRepository;

    /**
     * Scanned from the first stored event, because the warehouse event is matched by its shopId
     * field rather than read by aggregate ID.
     */
    @Autowired
    private EventStore eventStore;

    @Autowired
    private EventStorageEngine storageEngine;

    /**
     * The by-reference cache the repository uses; evicting a shop forces the next load to rebuild
     * it.
     */
    @Autowired
    private JCacheAdapter cacheAdapter;

    /**
     * createCommand leaves the id, the short name and the account ID null; the shop is expected to
     * fill all three, using the name as the short name.
     */
    @Test
    public void createFillsBlankIdsAndShortName() throws Exception {
        String id = create("Create");
        Shop shop = load(id);
        assertFalse(id.isEmpty());
        assertEquals(id, shop.getShopId());
        assertEquals("Create", shop.getShopShortName());
        assertNotNull(shop.getPaymentAccounts().iterator().next().getId());
        ShopCreatedEvent event = (ShopCreatedEvent) events(id).get(0);
        assertEquals("Create", event.getShopName());
        assertNotNull(event.getCreated());
    }

    /**
     * Creating a shop is expected to also create a warehouse named after it, with the shop name
     * plus a fixed suffix as its description. That warehouse becomes both the main one and the
     * only entry in warehouseIds.
     */
    @Test
    public void createAttachesMainWarehouse() throws Exception {
        String id = create("Main");
        Shop shop = load(id);
        // If no warehouse event names this shop, get() throws NoSuchElementException and the test
        // fails.
        WarehouseCreatedEvent warehouse = eventStore.openStream(null).asStream().map(EventMessage::getPayload)
                .filter(p -> p instanceof WarehouseCreatedEvent).map(p -> (WarehouseCreatedEvent) p)
                .filter(p -> id.equals(p.getShopId())).findAny().get();
        assertEquals("Main", warehouse.getName());
        assertEquals("Main-主仓", warehouse.getDescription());
        assertEquals(warehouse.getId(), shop.getWarehouseId());
        assertEquals(Collections.singleton(warehouse.getId()), shop.getWarehouseIds());
    }

    @Test
    public void invalidEnumsAndOtherShopsAreRefusedWithoutEvent() throws Exception {
        ShopCreateCommand badStatus = createCommand("Bad");
        // The ID is set up front so that assertRefused can count events under a known ID; the
        // second bad command reuses it.
        badStatus.setId(UUID.randomUUID().toString());
        badStatus.setStatus("BAD");
        assertRefused(badStatus.getId(), badStatus, MetaData.emptyInstance());
        ShopCreateCommand badWay = createCommand("Bad");
        badWay.setId(badStatus.getId());
        badWay.setPaymentWay(Collections.singleton("BAD"));
        assertRefused(badWay.getId(), badWay, MetaData.emptyInstance());

        String id = create("Guarded");
        ShopPaymentAccountSaveCommand badType = new ShopPaymentAccountSaveCommand();
        badType.setShopId(id);
        // The metadata matches the shop, so only the unknown account type can cause the refusal.
        badType.setPaymentAccount(account(null, "BAD"));
        assertRefused(id, badType, metaData(id));
        ShopUpdateInfoCommand foreign = new ShopUpdateInfoCommand();
        foreign.setShopId(id);
        // An otherwise empty info command whose metadata names shop other instead of this one.
        assertRefused(id, foreign, metaData("other"));
    }

    @Test
    public void updateKeepsWarehouseMallTypeAndCreatedAndRenamesOnlyOnChange() throws Exception {
        // ShopUpdateCommand has no shopType, so a type set at creation must survive both updates.
        ShopCreateCommand typed = createCommand("Old");
        typed.setShopType("CHAIN");
        String id = gateway.sendAndWait(typed, MetaData.emptyInstance());
        saveMall(id, "Mall", "logo.png");
        Shop before = load(id);
        String warehouseId = before.getWarehouseId();
        Date created = before.getCreated();
        ShopUpdateCommand update = updateCommand(id, "New");
        update.setStatus("CLOSED");
        gateway.sendAndWait(update, metaData(id));
        // The name changes from Old to New, so the update stores a ShopUpdatedEvent followed by a
        // ShopUpdateNameEvent.
        assertEquals(Arrays.asList(ShopUpdatedEvent.class, ShopUpdateNameEvent.class), lastTypes(id, 2));
        gateway.sendAndWait(updateCommand(id, "New"), metaData(id));
        // Same name again: only one ShopUpdatedEvent is added, so the last two events are the
        // earlier rename and this update.
        assertEquals(Arrays.asList(ShopUpdateNameEvent.class, ShopUpdatedEvent.class), lastTypes(id, 2));

        Shop shop = load(id);
        assertEquals("New", shop.getShopName());
        // OPEN even though the first update sent CLOSED; the second update carried no status.
        assertEquals("OPEN", shop.getStatus());
        // The warehouse, mall, type and creation time are expected unchanged, as no update carried
        // them.
        assertEquals(warehouseId, shop.getWarehouseId());
        assertEquals(Collections.singleton(warehouseId), shop.getWarehouseIds());
        assertEquals("Mall", shop.getShopMall().getName());
        assertEquals("CHAIN", shop.getShopType());
        assertEquals(created, shop.getCreated());
    }

    @Test
    public void paymentAccountsAreAddedReplacedAndRemoved() throws Exception {
        String id = create("Pay");
        // The ID the shop gave its single ALIPAY account at creation.
        String firstId = load(id).getPaymentAccounts().iterator().next().getId();
        ShopPaymentAccountSaveCommand add = new ShopPaymentAccountSaveCommand();
        add.setShopId(id);
        // A null ID is expected to add this account beside the first one, not to replace it.
        add.setPaymentAccount(account(null, "BANK"));
        gateway.sendAndWait(add, metaData(id));
        ShopPaymentAccountSaveCommand replace = new ShopPaymentAccountSaveCommand();
        replace.setShopId(id);
        // An existing ID with a new type; PaymentAccount is equal by ID, so this replaces the
        // ALIPAY entry, which keeps the count at two.
        replace.setPaymentAccount(account(firstId, "WECHAT"));
        gateway.sendAndWait(replace, metaData(id));
        assertEquals(2, load(id).getPaymentAccounts().size());
        assertTrue(load(id).getPaymentAccounts().stream()
                .anyMatch(a -> a.getId().equals(firstId) && a.getType().equals("WECHAT")));

        ShopPaymentAccountRemoveCommand remove = new ShopPaymentAccountRemoveCommand();
        remove.setShopId(id);
        // The unknown ID is expected to be ignored rather than refused.
        remove.setPaymentAccountIds(new HashSet<>(Arrays.asList(firstId, "unknown")));
        gateway.sendAndWait(remove, metaData(id));
        // With the first account gone, only the BANK account is left for the iterator.
        assertEquals("BANK", load(id).getPaymentAccounts().iterator().next().getType());
        assertEquals(1, load(id).getPaymentAccounts().size());
    }

    @Test
    public void mallIsReplacedWhole() throws Exception {
        String id = create("Mall");
        saveMall(id, "First", "logo.png");
        // A null logo clears the earlier logo: the mall is replaced, not merged.
        saveMall(id, "Second", null);
        assertEquals("Second", load(id).getShopMall().getName());
        assertNull(load(id).getShopMall().getLogo());
    }

    @Test
    public void infoAndTypeAreLaidOverTheShop() throws Exception {
        String id = create("Info");
        ShopUpdateInfoCommand info = new ShopUpdateInfoCommand();
        info.setShopId(id);
        info.setArea("Area");
        info.setPhone("123");
        // Only the area and phone are set; the name given at creation is expected to stay.
        gateway.sendAndWait(info, metaData(id));
        ShopUpdateTypeCommand type = new ShopUpdateTypeCommand();
        type.setId(id);
        type.setShopType("CHAIN");
        // Sent with empty metadata and still expected to succeed.
        gateway.sendAndWait(type, MetaData.emptyInstance());

        Shop shop = load(id);
        assertEquals("Area", shop.getArea());
        assertEquals("123", shop.getPhone());
        assertEquals("Info", shop.getShopName());
        assertEquals("CHAIN", shop.getShopType());
    }

    @Test
    public void attachAddsEachWarehouseOnceAndOnlyPrimaryMovesMain() throws Exception {
        String id = create("Attach");
        String main = load(id).getWarehouseId();
        // Attaching the same non-primary warehouse twice keeps the main one and leaves just two
        // IDs.
        attach(id, "second", false);
        attach(id, "second", false);
        assertEquals(main, load(id).getWarehouseId());
        assertEquals(new HashSet<>(Arrays.asList(main, "second")), load(id).getWarehouseIds());
        // primary true moves the main warehouse without adding a third ID.
        attach(id, "second", true);
        assertEquals("second", load(id).getWarehouseId());
        assertEquals(2, load(id).getWarehouseIds().size());
    }

    @Test
    public void removedShopCanNoLongerBeLoaded() throws Exception {
        String id = create("Remove");
        ShopRemoveCommand remove = new ShopRemoveCommand();
        remove.setId(id);
        gateway.sendAndWait(remove, metaData(id));
        assertEquals(Collections.singletonList(ShopRemovedEvent.class), lastTypes(id, 1));
        // load passes the repository's AggregateDeletedException through, so the empty catch is
        // the passing path.
        try {
            load(id);
            fail("a removed shop was loaded");
        } catch (AggregateDeletedException expected) {
        }
    }

    @Test
    public void shopFromSnapshotAndEventsEqualsCachedShop() throws Exception {
        String id = create("Snapshot");
        saveMall(id, "Mall", "logo.png");
        Shop cached = load(id);
        // A snapshot is expected to exist after these two commands.
        assertTrue(storageEngine.readSnapshot(id).isPresent());
        // The cache key is the aggregate ID, so the next load must rebuild the shop from its
        // snapshot and any later events.
        cacheAdapter.remove(id);
        Shop replayed = load(id);
        // The cache holds objects by reference, so a cached load would give the very same
        // instance; assertNotSame proves the shop was rebuilt.
        assertNotSame(cached, replayed);
        assertEquals(cached, replayed);
        assertEquals(cached.getShopId(), replayed.getShopId());
    }

    /**
     * Sent with empty metadata; the reply is the new shop's ID.
     */
    private String create(String name) {
        return gateway.sendAndWait(createCommand(name), MetaData.emptyInstance());
    }

    /**
     * The smallest create command the tests treat as valid: no ID, status OPEN, paymentWay CASH
     * and one ALIPAY account without an ID.
     */
    private ShopCreateCommand createCommand(String name) {
        ShopCreateCommand command = new ShopCreateCommand();
        command.setShopName(name);
        command.setStatus("OPEN");
        command.setPaymentWay(Collections.singleton("CASH"));
        command.setPaymentAccounts(new HashSet<>(Collections.singleton(account(null, "ALIPAY"))));
        return command;
    }

    private ShopUpdateCommand updateCommand(String id, String name) {
        ShopUpdateCommand command = new ShopUpdateCommand();
        command.setId(id);
        command.setShopName(name);
        return command;
    }

    private PaymentAccount account(String id, String type) {
        PaymentAccount account = new PaymentAccount();
        account.setId(id);
        account.setType(type);
        return account;
    }

    /**
     * The metadata names the same shop, so the shop check passes.
     */
    private void saveMall(String id, String name, String logo) {
        ShopMallSaveCommand command = new ShopMallSaveCommand();
        command.setShopId(id);
        command.setName(name);
        command.setLogo(logo);
        gateway.sendAndWait(command, metaData(id));
    }

    /**
     * Unlike saveMall, the shop ID goes in id, not in shopId.
     */
    private void attach(String id, String warehouseId, boolean primary) {
        ShopAttachWarehouseCommand command = new ShopAttachWarehouseCommand();
        command.setId(id);
        command.setWarehouseId(warehouseId);
        command.setPrimary(primary);
        gateway.sendAndWait(command, metaData(id));
    }

    /**
     * fail() throws AssertionError, which the catch does not take, so an accepted command fails
     * the test; so does any other exception type.
     */
    private void assertRefused(String id, Object command, MetaData metaData) {
        int before = events(id).size();
        try {
            gateway.sendAndWait(command, metaData);
            fail("command was not refused");
        } catch (IllegalArgumentException | SecurityException expected) {
        }
        assertEquals(before, events(id).size());
    }

    private MetaData metaData(String shopId) {
        // The key equals BaseAggregate.SHOP_ID, which BaseCommandHandler compares with the target
        // shop's own ID.
        return MetaData.with("shopId", shopId);
    }

    /**
     * Starts a unit of work with no message, returns the aggregate root itself via
     * invoke(identity), and lets exceptions from load reach the caller.
     */
    private Shop load(String id) throws Exception {
        return DefaultUnitOfWork.startAndGet(null)
                .executeWithResult(() -> shopRepository.load(id).invoke(Function.identity()));
    }

    private List<Object> events(String id) {
        // Payloads of the events stored under this aggregate ID, in sequence order, without
        // snapshots.
        return storageEngine.readEvents(id).asStream().map(EventMessage::getPayload).collect(Collectors.toList());
    }

    private List<Class<?>> lastTypes(String id, int count) {
        List<Object> events = events(id);
        // Takes the last count events: with five events and count 2 this is subList(3, 5); fewer
        // events than count throws IndexOutOfBoundsException.
        return events.subList(events.size() - count, events.size()).stream().map(Object::getClass)
                .collect(Collectors.toList());
    }
}
