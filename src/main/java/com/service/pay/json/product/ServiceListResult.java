/*
 * Wraps the services of one answer; getService_list returns null, not an empty list, if nothing
 * set the field.
 */
package com.service.pay.json.product;

import java.io.Serializable;
import java.util.List;

/**
 * The cloud services on sale.
 */
public class ServiceListResult implements Serializable {
    private List<ServiceList> service_list;

    public List<ServiceList> getService_list() {
        return service_list;
    }
}
