// Stand-in for Play in-app billing's purchase.
package com.cytalor.checker.who.profile.billing;

public class Purchase {
    private final String sku;
    private final String token;

    Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return token;
    }
}
