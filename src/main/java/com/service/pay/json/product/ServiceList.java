package com.service.pay.json.product;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the service list, and one service (ident, products) of the answer.
 */
public class ServiceList implements Serializable {
    /**
     * uuid and iap are only set, for the request; ident and products are only read from the
     * answer.
     */
    private String uuid;
    private boolean iap;
    private String ident;
    private List<Products> products;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIap(boolean iap) {
        this.iap = iap;
    }

    public String getIdent() {
        return ident;
    }

    public List<Products> getProducts() {
        return products;
    }
}
