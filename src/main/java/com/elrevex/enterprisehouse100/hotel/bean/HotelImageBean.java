/*
 * Image groups of a hotel as read from JSON: each DataBean pairs a category name with the list of
 * image URLs in it.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * The images of a hotel, by category.
 */
public class HotelImageBean extends BaseBean {
    public static class DataBean extends BaseBean {
        public String type_name;
        public List<String> urls;

        public String getType_name() {
            return type_name;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
