// Stand-in for Play in-app billing's result.
package com.cytalor.checker.who.profile.billing;

public class BillingResult {
    private final boolean success;

    BillingResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
