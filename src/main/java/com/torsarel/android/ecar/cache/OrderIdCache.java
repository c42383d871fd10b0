/*
 * Holds one order id string in a lazily created, process-wide instance. getIntance creates it on
 * first use. getOrderIdCache returns whatever is set and may return null. setOrderIdCache replaces
 * or clears it, without synchronization.
 */
package com.torsarel.android.ecar.cache;

public class OrderIdCache {
    private String id;
    private static OrderIdCache orderIdCache;

    public static OrderIdCache getIntance() {
        if (orderIdCache == null) {
            orderIdCache = new OrderIdCache();
        }
        return orderIdCache;
    }

    public static OrderIdCache getOrderIdCache() {
        return orderIdCache;
    }

    public static void setOrderIdCache(OrderIdCache orderIdCache) {
        OrderIdCache.orderIdCache = orderIdCache;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
