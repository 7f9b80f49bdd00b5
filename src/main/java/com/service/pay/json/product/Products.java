/*
 * A product record read only through getters; with no setters or constructor, its fields keep
 * their defaults (0, null, 0.0) unless filled by reflection.
 */
package com.service.pay.json.product;

import java.io.Serializable;

/**
 * One product (plan) of a cloud service.
 */
public class Products implements Serializable {
    private int id;
    private String name;
    private double amount_usd, amount_cny;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAmount_usd() {
        return amount_usd;
    }

    public double getAmount_cny() {
        return amount_cny;
    }
}
