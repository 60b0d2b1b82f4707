/*
 * Builds order-category entries: type holds a service display name, name appends "订单" to it, and
 * resouce is the icon chosen by getResource. getOrderList turns a ServiceItem list into such
 * entries and appends two extra categories, or returns all getDefaultData entries when the list is
 * missing or empty.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrderItem extends BaseBean {
    public String type;
    public String name;
    public int resouce;

    public ServiceOrderItem(String type, String name, int resouce) {
        this.type = type;
        this.name = name;
        this.resouce = resouce;
    }

    /**
     * Leaves type and name null and resouce 0.
     */
    public ServiceOrderItem() {
    }

    @Override
    public String toString() {
        return "ServiceOrderItem{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", resouce=" + resouce +
                '}';
    }

    /**
     * 默认的几种
     */
    public static List<ServiceOrderItem> getDefaultData() {
        // Eleven entries. "快递" reaches getOrderList only through this fallback, never from a
        // ServiceItem list.
        List<ServiceOrderItem> list = new ArrayList();
        ServiceOrderItem car = new ServiceOrderItem("用车", "用车订单", getResource("用车"));
        ServiceOrderItem reception = new ServiceOrderItem("接送机", "接送机订单", getResource("接送机"));
        ServiceOrderItem train = new ServiceOrderItem("火车票", "火车票订单", getResource("火车票"));
        ServiceOrderItem flight = new ServiceOrderItem("国内机票", "国内机票订单", getResource("国内机票"));
        ServiceOrderItem intlFlight = new ServiceOrderItem("国际机票", "国际机票订单", getResource("国际机票"));

        ServiceOrderItem bus = new ServiceOrderItem("汽车票", "汽车票订单", getResource("汽车票"));
        ServiceOrderItem hotel = new ServiceOrderItem("酒店", "酒店订单", getResource("酒店"));
        ServiceOrderItem jd = new ServiceOrderItem("采购", "采购订单", getResource("采购"));
        ServiceOrderItem express = new ServiceOrderItem("快递", "快递订单", getResource("快递"));
        ServiceOrderItem labour = new ServiceOrderItem("机票人工", "机票人工订单", getResource("机票人工"));
        ServiceOrderItem groupRoom = new ServiceOrderItem("团房", "团房订单", getResource("团房"));
        list.add(car);
        list.add(reception);
        list.add(train);
        list.add(flight);
        list.add(intlFlight);
        list.add(bus);
        list.add(hotel);
        list.add(jd);
        list.add(express);
        list.add(labour);
        list.add(groupRoom);
        return list;
    }

    public static int getResource(String type) {
        // Any name not listed, including null and "更多", gets service_icon_more.
        return "用车".equals(type) ? R.mipmap.service_icon_car :
                "火车票".equals(type) ? R.mipmap.service_icon_train :
                        "酒店".equals(type) ? R.mipmap.service_icon_hotel :
                                "国内机票".equals(type) ? R.mipmap.service_icon_plane :
                                        "国际机票".equals(type) ? R.mipmap.service_icon_inter_plane :
                                                "接送机".equals(type) ? R.mipmap.service_icon_recption :
                                                        "汽车票".equals(type) ? R.mipmap.service_icon_bus :
                                                                "采购".equals(type) ? R.mipmap.service_icon_buy :
                                                                        "快递".equals(type) ? R.mipmap.service_icon_express :
                                                                                "机票人工".equals(type) ? R.mipmap.service_icon_per_plane :
                                                                                        "团房".equals(type) ? R.mipmap.service_icon_rooms :
                                                                                                R.mipmap.service_icon_more;
    }


    public static List<ServiceOrderItem> getOrderList(ArrayList<ServiceItem> list) {
        // Always appends the two extra categories.
        return getOrderList(list, true);
    }

    /**
     * 订单类型
     *
     * @param list
     * @param hasOtherOrder 是否加入没有服务支持的特殊订单（机票人工，团房）
     * @return
     */
    public static List<ServiceOrderItem> getOrderList(ArrayList<ServiceItem> list, boolean hasOtherOrder) {
        List<ServiceOrderItem> orderItems = new ArrayList<>();
        // A null or empty list ignores hasOtherOrder and returns the full default set, extras
        // included.
        if (list != null && list.size() != 0) {

            for (int i = 0; i < list.size(); i++) {
                // Skips any name that contains "更多", not only an exact match. A null name throws
                // here, and repeated names are kept.
                if (!list.get(i).name.contains("更多")) {
                    // The display name becomes the type, so "酒店" gives type "酒店", name "酒店订单" and
                    // the hotel icon.
                    orderItems.add(new ServiceOrderItem(list.get(i).name, list.get(i).name + "订单", getResource(list.get(i).name)));
                }
            }
            // The extras are added after the service entries even if the list already holds items
            // with these names, which would then appear twice.
            if (hasOtherOrder) {
                orderItems.add(new ServiceOrderItem("机票人工", "机票人工订单", getResource("机票人工")));

                //团房
                orderItems.add(new ServiceOrderItem("团房", "团房订单", getResource("团房")));
            }

        } else {
            //空系统带机票人工和快递
            orderItems.addAll(getDefaultData());
        }
        return orderItems;
    }
}
