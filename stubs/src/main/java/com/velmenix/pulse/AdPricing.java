// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** The price of an ad and its pricing model, e.g. CPM. */
final class AdPricing {
    public String model;
    public float price;

    public void setPrice(float price) {
        this.price = price;
    }
}
