// Stand-in for the in-app billing inventory (com.tordelin.billing.v3.util.Inventory): there is
// no store, so nothing is ever owned.
package com.tordelin.billing.v3.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>();
	}
}
