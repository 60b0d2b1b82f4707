/*
 * Narrows a hotel's room list in place using tests on each room's products: meal text,
 * bookability, a price cap, wifi and broadband text, bed type and cancellation plan text. Every
 * method walks the rooms from last to first and, inside each room, the products from last to
 * first, removing each product that fails the test. A room left with no products is removed as
 * well. The caller's list and each room's product list are changed directly and the same list is
 * returned, so chained calls apply all their rules together, and a copy is needed to keep the
 * unfiltered data.
 */
package com.elrevex.enterprisehouse100.hotel.helper;

import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.util.StringUtils;

import java.util.List;

public class RoomFilter {
    /**
     * A product survives only if its meal text is non-empty, contains at least one listed marker
     * and does not contain "无早". Because && binds tighter than ||, a "无早" match removes the
     * product whatever else the text holds. Example: "无早中式" contains the marker "早中式" but is still
     * removed, "双早" is kept, and an empty meal is removed.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterByBreakfast(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        // Walking backward means removing index i shifts only rooms already visited, so no room is
        // skipped. The inner loop relies on the same order for products.
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (StringUtils.isNotEmpty(productsBean.getMeal())) {
                    if (!productsBean.getMeal().contains("单早") && !productsBean.getMeal().contains("双早") && !productsBean.getMeal().contains("份早餐") && !productsBean.getMeal().contains("早中式") && !productsBean.getMeal().contains("早西式") && !productsBean.getMeal().contains("早西式") || productsBean.getMeal().contains("无早")) {
                        productsBeans.remove(productsBean);
                    }
                } else {
                    productsBeans.remove(productsBean);
                }
            }
            // Index i still points at this room, because the only rooms removed so far sat at
            // higher indices.
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * Keeps products whose non-empty meal text contains "单早", "1份早餐" or "1份". The longer markers
     * "单早中式" and "单早西式" contain "单早", so any text they match is already matched by it. Example:
     * "1份早餐" passes and "双早" fails.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterSingleBreakfast(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (StringUtils.isNotEmpty(productsBean.getMeal())) {
                    if (!productsBean.getMeal().contains("单早") && !productsBean.getMeal().contains("1份早餐") && !productsBean.getMeal().contains("单早中式") && !productsBean.getMeal().contains("单早西式") && !productsBean.getMeal().contains("1份")) {
                        productsBeans.remove(productsBean);
                    }
                } else {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * Follows the same rule as filterSingleBreakfast with "双早", "2份早餐" and "2份". Example: "2份早餐"
     * passes here but fails filterSingleBreakfast, so chaining the two keeps only products whose
     * meal text names both.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterDoubleBreakfast(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (StringUtils.isNotEmpty(productsBean.getMeal())) {
                    if (!productsBean.getMeal().contains("双早") && !productsBean.getMeal().contains("2份早餐") && !productsBean.getMeal().contains("双早中式") && !productsBean.getMeal().contains("双早西式") && !productsBean.getMeal().contains("2份")) {
                        productsBeans.remove(productsBean);
                    }
                } else {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * A product is removed when getMinRoomNums() is 0 or isCan_book() is false. The room is then
     * dropped if no products remain or if isSale_out() is true, and its min_price is rewritten.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterAvailable(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            HotelDetailBean.DataBean.RoomsBean roomsBean = roomsBeans.get(i);
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (productsBean.getMinRoomNums() == 0 || !productsBean.isCan_book()) {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
            if (roomsBean.isSale_out()) {
                roomsBeans.remove(roomsBean);
            }
            // This runs for every visited room, including one just taken out of the list, and
            // concatenation with "" turns the result of getCalculatorMinPrice() into text.
            roomsBean.setMin_price(roomsBean.getCalculatorMinPrice() + "");
        }
        return roomsBeans;
    }

    /**
     * Removes products whose getPrice() is strictly above priceMax, so a product priced exactly at
     * the cap stays. Example with priceMax 300: prices 299 and 300 stay, 301 goes, and a room
     * whose products all cost more than 300 disappears.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterByMaxPrice(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans, float priceMax) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (productsBean.getPrice() > priceMax) {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * A product stays only when its wifi text passes StringUtils.isNotEmpty and contains "免费".
     * Empty wifi text fails the first check, so the product is removed before contains is reached.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterFreeWifi(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (!StringUtils.isNotEmpty(productsBean.getWifi()) || !productsBean.getWifi().contains("免费")) {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * Applies the filterFreeWifi rule to getBroadnet(), so a product can pass one of the two
     * filters and fail the other.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterFreeBroadband(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (!StringUtils.isNotEmpty(productsBean.getBroadnet()) || !productsBean.getBroadnet().contains("免费")) {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * The bed type must pass StringUtils.isNotBlank and contain one listed marker. "大床" alone
     * already matches "大床/双床" and "大床/单床", while "圆床", "水床", "单床/双床" and "大/双床" add matches of
     * their own.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterBigBed(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (StringUtils.isNotBlank(productsBean.getBed_type())) {
                    if (!productsBean.getBed_type().contains("大床") && !productsBean.getBed_type().contains("圆床") && !productsBean.getBed_type().contains("单床/双床") && !productsBean.getBed_type().contains("大床/双床") && !productsBean.getBed_type().contains("大床/单床") && !productsBean.getBed_type().contains("水床") && !productsBean.getBed_type().contains("大/双床")) {
                        productsBeans.remove(productsBean);
                    }
                } else {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * Any bed type containing "双床" passes, which covers the three longer markers too. Example:
     * "大床/双床" passes here and also in filterBigBed, so chaining the two keeps it.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterTwinBed(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (StringUtils.isNotBlank(productsBean.getBed_type())) {
                    if (!productsBean.getBed_type().contains("双床") && !productsBean.getBed_type().contains("单床/双床") && !productsBean.getBed_type().contains("大床/双床") && !productsBean.getBed_type().contains("大/双床")) {
                        productsBeans.remove(productsBean);
                    }
                } else {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * Keeps products whose bed type contains any listed marker, such as "3床", "上下铺" or "其它". A
     * blank bed type removes the product, as in the other bed filters.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterMultiBed(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                if (StringUtils.isNotBlank(productsBean.getBed_type())) {
                    if (!productsBean.getBed_type().contains("3床") && !productsBean.getBed_type().contains("4床") && !productsBean.getBed_type().contains("上下铺") && !productsBean.getBed_type().contains("通铺") && !productsBean.getBed_type().contains("榻榻米") && !productsBean.getBed_type().contains("榻榻米") && !productsBean.getBed_type().contains("炕") && !productsBean.getBed_type().contains("其它")) {
                        productsBeans.remove(productsBean);
                    }
                } else {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }


    /**
     * The cancellation text comes from PlanHelper.getPlanText on the product's plans, and a
     * product stays only if that text contains "免费取消". contains is called on the result directly,
     * so getPlanText is expected to return text rather than null.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterFreeCancel(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                String plans = PlanHelper.getPlanText(productsBean.getPlans());
                if (!plans.contains("免费取消")) {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }

    /**
     * Walks the lists the same way as filterFreeCancel but looks for "付费取消". Plan text that holds
     * both phrases passes both filters.
     */
    public static List<HotelDetailBean.DataBean.RoomsBean> filterPaidCancel(List<HotelDetailBean.DataBean.RoomsBean> roomsBeans) {
        for (int i = roomsBeans.size() - 1; i >= 0; i--) {
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean> productsBeans = roomsBeans.get(i).getProducts();
            for (int j = productsBeans.size() - 1; j >= 0; j--) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = productsBeans.get(j);
                String plans = PlanHelper.getPlanText(productsBean.getPlans());
                if (!plans.contains("付费取消")) {
                    productsBeans.remove(productsBean);
                }
            }
            if (productsBeans.size() == 0) {
                roomsBeans.remove(i);
            }
        }
        return roomsBeans;
    }
}
