package cn.sylato.bean.json;

import com.service.pay.json.product.Products;

import java.io.Serializable;
import java.util.List;

/**
 * SIM card data packages on sale (data, each with its id); Order.Resp is the answer to a package order.
 */
public class SImCardPackages {
    /**
     * null when the answer has no data.
     */
    private List<Products> data;

    public List<Products> getData() {
        return data;
    }

    public static class Order {

        /**
         * Holds no fields; it is Serializable so it can be passed on in an Intent.
         */
        public static class Resp implements Serializable {
        }
    }
}
