/*
 * The hotel data is nested three deep: a DataBean hotel holds its image groups and RoomsBean
 * rooms, and each room holds ProductsBean products with price, meal, bed, network and booking
 * details. The accessors only return or set their fields, except getCalculatorMinPrice, which
 * works out a room's lowest price from its products.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * A hotel with its images and its rooms, each room with the products it is sold as.
 */
public class HotelDetailBean extends BaseBean {
    public static class DataBean extends BaseBean {
        public int id;
        public String name;
        public String star_name;
        public double min_price;
        public List<HotelImageBean.DataBean> images;
        public List<RoomsBean> rooms;

        public static class RoomsBean extends BaseBean {
            public String name;
            public boolean sale_out;
            /**
             * Kept as text, unlike the hotel-level double, and can be replaced through
             * setMin_price.
             */
            public String min_price;
            public List<ProductsBean> products;

            public List<ProductsBean> getProducts() {
                return products;
            }

            public boolean isSale_out() {
                return sale_out;
            }

            public void setMin_price(String min_price) {
                this.min_price = min_price;
            }

            /**
             * Takes the first product's price, then any lower one, with zero standing for no price
             * yet; e.g. prices 320, 280 and 450 give 280, and a room with no products gives 0.
             */
            public float getCalculatorMinPrice() {
                float min = 0;
                for (ProductsBean product : products) {
                    if (min == 0 || product.price < min) min = product.price;
                }
                return min;
            }

            public static class ProductsBean extends BaseBean {
                public String name;
                public String meal;
                public float price;
                public String wifi;
                public String broadnet;
                public String bed_type;
                /**
                 * Enables or disables the product's book button in HotelRoomTypeAdapter2.
                 */
                public boolean can_book;
                public int minRoomNums;
                public List<String> plans;

                public String getMeal() {
                    return meal;
                }

                public int getMinRoomNums() {
                    return minRoomNums;
                }

                public boolean isCan_book() {
                    return can_book;
                }

                public float getPrice() {
                    return price;
                }

                public String getWifi() {
                    return wifi;
                }

                public String getBroadnet() {
                    return broadnet;
                }

                public String getBed_type() {
                    return bed_type;
                }

                public List<String> getPlans() {
                    return plans;
                }
            }
        }
    }
}
