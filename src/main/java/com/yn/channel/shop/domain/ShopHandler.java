/*
 * Routes shop commands to the Shop aggregate through an Axon repository. The create command builds
 * a new aggregate and returns its identifier. Every other command loads an existing Shop by the id
 * it carries, then runs the matching Shop method inside the aggregate's execute call, passing both
 * the command and its metadata. All of these loads except the type update first pass through the
 * inherited checkAuthorization with the same metadata.
 */
package com.yn.channel.shop.domain;

import com.yn.channel.common.base.BaseCommandHandler;
import com.yn.channel.shop.api.command.ShopAttachWarehouseCommand;
import com.yn.channel.shop.api.command.ShopCreateCommand;
import com.yn.channel.shop.api.command.ShopMallSaveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountRemoveCommand;
import com.yn.channel.shop.api.command.ShopPaymentAccountSaveCommand;
import com.yn.channel.shop.api.command.ShopRemoveCommand;
import com.yn.channel.shop.api.command.ShopUpdateCommand;
import com.yn.channel.shop.api.command.ShopUpdateInfoCommand;
import com.yn.channel.shop.api.command.ShopUpdateTypeCommand;

import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.commandhandling.model.Repository;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ShopHandler extends BaseCommandHandler{

	/**
	 * Filled by Spring autowiring, or replaced through setRepository below; each handler reads it
	 * on every command.
	 */
	@Autowired
	private Repository<Shop> repository;

	@CommandHandler
	public String handle(ShopCreateCommand command, MetaData metaData) throws Exception {
		// newInstance runs the Shop constructor with the command and metadata and registers the
		// result, so identifierAsString yields the id the caller gets back.
		return repository.newInstance(() -> new Shop(command, metaData)).identifierAsString();
	}
	
	@CommandHandler
	public void handle(ShopUpdateCommand command, MetaData metaData) {
		// Loads by getId; the payment account, mall and info commands load by getShopId instead.
		Aggregate<Shop> target = repository.load(command.getId());
		// Called before execute, so if this check throws, the update method never runs on the
		// aggregate.
		checkAuthorization(target, metaData);
		target.execute(o -> o.update(command, metaData));
	}

	@CommandHandler
	public void handle(ShopRemoveCommand command, MetaData metaData) {
		Aggregate<Shop> target = repository.load(command.getId());
		checkAuthorization(target, metaData);
		target.execute(o -> o.remove(command, metaData));
	}
	
	@CommandHandler
	public void handle(ShopPaymentAccountSaveCommand command, MetaData metaData) {
		// Payment account commands target the shop through getShopId, not an id of the account
		// itself.
		Aggregate<Shop> target = repository.load(command.getShopId());
		checkAuthorization(target, metaData);
		target.execute(o -> o.savePaymentAccount(command, metaData));
	}
	
	@CommandHandler
	public void handle(ShopPaymentAccountRemoveCommand command, MetaData metaData) {
		Aggregate<Shop> target = repository.load(command.getShopId());
		checkAuthorization(target, metaData);
		target.execute(o -> o.removePaymentAccount(command, metaData));
	}
	
	@CommandHandler
	public void handle(ShopMallSaveCommand command, MetaData metaData) {
		Aggregate<Shop> target = repository.load(command.getShopId());
		checkAuthorization(target, metaData);
		target.execute(o -> o.saveMall(command, metaData));
	}
	
	@CommandHandler
	public void handle(ShopUpdateInfoCommand command, MetaData metaData) {
		Aggregate<Shop> target = repository.load(command.getShopId());
		checkAuthorization(target, metaData);
		target.execute(o -> o.updateInfo(command, metaData));
	}
	
	@CommandHandler
	public void handle(ShopUpdateTypeCommand command, MetaData metaData) {
		Aggregate<Shop> target = repository.load(command.getId());
		target.execute(o -> o.updateType(command, metaData));
	}
	@CommandHandler
	public void handle(ShopAttachWarehouseCommand command, MetaData metaData) {
		Aggregate<Shop> target = repository.load(command.getId());
		checkAuthorization(target, metaData);
		target.execute(o -> o.attachWarehouse(command, metaData));
	}
	

	//------------------------------------------- setter ------------------------------------------

	public void setRepository(Repository<Shop> repository){
		// Lets code outside the Spring context supply the repository, replacing any autowired one.
		this.repository = repository;
	}
}
