// Stand-in for an in-app purchase (com.tordelin.billing.v3.util.Purchase). The stand-in billing
// has no store, so no Purchase is ever made: the constructor is private and unused.
package com.tordelin.billing.v3.util;

public class Purchase {

	private final String sku;

	private Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
