package cn.sylato.bean.json;

import java.io.Serializable;

/**
 * SIM card data packages; Order.Resp is the answer to a package order.
 */
public class SImCardPackages {

    public static class Order {

        public static class Resp implements Serializable {
        }
    }
}
