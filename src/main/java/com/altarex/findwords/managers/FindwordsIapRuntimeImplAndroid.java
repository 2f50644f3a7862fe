/*
 * Android side of the in-app purchase runtime, which only keeps the game reference: refreshing and
 * restoring do nothing, and every purchase attempt reports failure by returning false.
 */
package com.altarex.findwords.managers;

import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.manager.runtime.FindwordsIapRuntime;
import com.altarex.findwords.model.type.FindwordsIapPurchasableItemType;

public class FindwordsIapRuntimeImplAndroid extends FindwordsIapRuntime {

	/********************************************************************************************************************************
	 * CONSTRUCTOR
	 *********************************************************************************************************************************/
	public FindwordsIapRuntimeImplAndroid () {
	}



	@Override
	public void initialize (FindwordsGame findwordsGameParam) {
		findwordsGame = findwordsGameParam;

	}

	@Override
	public void onPointThatCanRefreshPurchases () {
	}

	@Override
	protected String getPurchasableIdentifier (FindwordsIapPurchasableItemType purchasableItemType) {
		// The identifier is the enum constant's own name, so renaming a constant changes the
		// product id it maps to.
		return purchasableItemType.name();
	}

	@Override
	public boolean buyPurchasableItem (FindwordsIapPurchasableItemType purchasableItemType) {
		return false;
	}

	@Override
	public void restorePurchases () {
	}
}
