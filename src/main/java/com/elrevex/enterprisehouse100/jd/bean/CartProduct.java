package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * One product line of a purchase order; returned, Stock (out of stock) and refused mark its
 * after-sale state.
 */
public class CartProduct extends BaseBean {
    public Product product;
    public boolean returned;
    public boolean Stock;
    public boolean refused;
    public int numbers;

    public static class Product extends BaseBean {
        public String image_url;
        public List<String> image_urls;
        public String name;
        public double price;
    }
}
