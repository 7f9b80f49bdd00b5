package com.service.pay.json.sign;

import java.io.Serializable;

/**
 * Asks the cloud to sign a trade for a pay way; data is the signed order string.
 */
public class PaySign implements Serializable {
    /**
     * pay_way, trade_no and uuid are only set, for the request; data is only read back from the
     * answer.
     */
    private int pay_way;
    private String trade_no;
    private long uuid;
    private String data;

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public String getData() {
        return data;
    }
}
