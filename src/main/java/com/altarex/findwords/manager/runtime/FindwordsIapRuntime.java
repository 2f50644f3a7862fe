package com.altarex.findwords.manager.runtime;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsIapPurchasableItemType;

/**
 * Platform in-app purchases. Owned items reach the game through
 * FindwordsDatabaseManager.processOwnedItems.
 */
public abstract class FindwordsIapRuntime {

	protected FindwordsGame findwordsGame;

	public abstract void initialize(FindwordsGame findwordsGameParam);

	/**
	 * Called where the screens can show a change of the owned items.
	 */
	public abstract void onPointThatCanRefreshPurchases();

	protected abstract String getPurchasableIdentifier(FindwordsIapPurchasableItemType purchasableItemType);

	public abstract boolean buyPurchasableItem(FindwordsIapPurchasableItemType purchasableItemType);

	public abstract void restorePurchases();
}
