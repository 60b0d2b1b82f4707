/*
 * Carries one insurance product and, when it has any, its child products. Each child has its own
 * name, price, code and isSelect flag, and list screens toggle those flags.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.unified.personal.bean.CommonContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An insurance product; a product with child products is priced by the chosen child. */
public class PlaneInsurance implements Serializable {
    public int id;
    public String name;
    public String payment_amt;
    public String product_code;
    public boolean isSelect;
    /**
     * Starts as an empty, mutable list, so contacts can be added without a null check.
     */
    public List<CommonContact> ps = new ArrayList<>();
    /**
     * Stays null unless filled. ChildInsuranceAdapter gives this list to its base adapter and
     * records the choice in each child's isSelect.
     */
    public List<ChildProduct> child_product;

    public static class ChildProduct implements Serializable {
        public String name;
        public String payment_amt;
        public String product_code;
        public boolean isSelect;
    }
}
