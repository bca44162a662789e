// Stand-in for Play in-app billing's inventory: the purchases a test gave.
package com.cytalor.checker.who.profile.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory(Iterable<String> skus) {
        for (String sku : skus) {
            // Each token is random, not one Play issued.
            purchases.put(sku, new Purchase(sku, UUID.randomUUID().toString()));
        }
    }

    public List<Purchase> getPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
