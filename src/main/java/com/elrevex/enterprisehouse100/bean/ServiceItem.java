/*
 * Builds the list of service entries, each pairing a display name with an icon id and
 * hidden/disabled flags. getForbiddenData turns a bbc_services list plus per-service rules into a
 * sorted list. saveServiceItem stores a list as JSON in shared preferences, and
 * getServiceItem(Context) reads it back, falling back to getDefaultData when nothing is stored.
 * containService and getHotelInnerData look up that stored list by display name, so every lookup
 * depends on the Chinese names written here matching exactly. getPromptType maps a display name
 * back to a service type key such as "taxi".
 */
package com.elrevex.enterprisehouse100.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bean.AppSkin.bbc_services;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceItem extends BaseBean {
    public String name;
    /**
     * Icon id given to the constructors; it is 0 when the name-only constructor is used.
     */
    public int resouce;
    public boolean hidden; //隐藏
    public boolean disabled; //禁用
    /**
     * Sort key used only by getForbiddenData: it is copied from the step of the matching
     * bbc_services entry, or set to 1000 for "更多". Items built elsewhere keep 0.
     */
    public int index;

    public ServiceItem(String name, int resouce, boolean hidden, boolean disabled) {
        this.name = name;
        this.resouce = resouce;
        this.hidden = hidden;
        this.disabled = disabled;
    }

    /**
     * hidden keeps its default of false, so in getForbiddenData only the disabled flag comes from
     * the rule.
     */
    public ServiceItem(String name, int resouce, boolean disabled) {
        this.name = name;
        this.resouce = resouce;
        this.disabled = disabled;
    }

    /**
     * Leaves resouce at 0 and both flags false.
     */
    public ServiceItem(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // index and resouce are left out of the text.
        return "ServiceItem{" +
                "name='" + name + '\'' +
                ", hidden=" + hidden +
                ", disabled=" + disabled +
                '}';
    }

    /**
     * 默认的几种
     */
    public static List<ServiceItem> getDefaultData() {
        // Every default item is disabled and not hidden, so containService with forbiddenOrNot
        // true finds none of them. The list order puts hotel before bus, which differs from the
        // order the objects are created in.
        List<ServiceItem> list = new ArrayList();
        ServiceItem car = new ServiceItem("用车", R.mipmap.service_icon_car, false, true);
        ServiceItem reception = new ServiceItem("接送机", R.mipmap.service_icon_recption, false, true);
        ServiceItem train = new ServiceItem("火车票", R.mipmap.service_icon_train, false, true);
        ServiceItem flight = new ServiceItem("国内机票", R.mipmap.service_icon_plane, false, true);
        ServiceItem intlFlight = new ServiceItem("国际机票", R.mipmap.service_icon_inter_plane, false, true);
        ServiceItem bus = new ServiceItem("汽车票", R.mipmap.service_icon_bus, false, true);
        ServiceItem hotel = new ServiceItem("酒店", R.mipmap.service_icon_hotel, false, true);
        ServiceItem jd = new ServiceItem("采购", R.mipmap.service_icon_buy, false, true);
        ServiceItem more = new ServiceItem("更多", R.mipmap.service_icon_more, false, true);
        list.add(car);
        list.add(reception);
        list.add(train);
        list.add(flight);
        list.add(intlFlight);
        list.add(hotel);
        list.add(bus);
        list.add(jd);
        list.add(more);
        return list;
    }


    /**
     * 已保存服务中包含的出行业务（用车、火车票、机票、汽车票）
     */
    public static List<ServiceItem> getHotelInnerData(Context context) {
        // Every item here is built disabled, whatever flag the stored copy has. The result always
        // follows the fixed order car, train, domestic flight, international flight, bus, and it
        // leaves out the pickup and hotel entries.
        List<ServiceItem> list = new ArrayList();
        ServiceItem car = new ServiceItem("用车", R.mipmap.service_icon_car, false, true);
        ServiceItem train = new ServiceItem("火车票", R.mipmap.service_icon_train, false, true);
        ServiceItem flight = new ServiceItem("国内机票", R.mipmap.service_icon_plane, false, true);
        ServiceItem intlFlight = new ServiceItem("国际机票", R.mipmap.service_icon_inter_plane, false, true);
        ServiceItem bus = new ServiceItem("汽车票", R.mipmap.service_icon_bus, false, true);


        // Each check reads shared preferences again and uses forbiddenOrNot false, so a stored
        // item that is disabled still counts as present.
        if (ServiceItem.containService(context, "用车")) {
            list.add(car);
        }
        if (ServiceItem.containService(context, "火车票")) {
            list.add(train);
        }
        if (ServiceItem.containService(context, "国内机票")) {
            list.add(flight);
        }
        if (ServiceItem.containService(context, "国际机票")) {
            list.add(intlFlight);
        }
        if (ServiceItem.containService(context, "汽车票")) {
            list.add(bus);
        }

        return list;
    }

    /**
     * @param services 服务列表
     * @param result      各业务的隐藏/禁用设置
     * @return 处理后的可以展示的服务业务属性
     */
    public static List<ServiceItem> getForbiddenData(List<bbc_services> services, ForbiddenResult result) {
        // Only service types listed in services can appear. For each one, a null rule shows it
        // enabled, a hidden rule drops it, and otherwise its disabled flag is copied. "更多" is
        // always added, so the result is never empty.
        List<ServiceItem> list = new ArrayList();
        // Keyed by service_type, so if a type repeats, the later entry replaces the earlier one
        // and its step becomes the item's index.
        Map<String, bbc_services> serviceMap = new HashMap();
        if (services != null && services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                serviceMap.put(services.get(i).service_type, services.get(i));
            }
        }

        // A null result is replaced by a new ForbiddenResult, so the per-service field reads below
        // do not dereference null.
        if (result == null) {
            result = new ForbiddenResult();
        }
        //用车---
        if (serviceMap.containsKey("taxi")) {
            if (result.TaxiOrder != null) {
                if (!result.TaxiOrder.hidden) {
                    if (serviceMap.containsKey("taxi")) {
                        // The three-argument constructor copies only disabled; a visible rule with
                        // disabled true still shows the item, greyed.
                        ServiceItem car = new ServiceItem("用车", R.mipmap.service_icon_car, result.TaxiOrder.disabled);
                        car.index = serviceMap.get("taxi").step;
                        list.add(car);
                    }
                }
            } else {
                ServiceItem car = new ServiceItem("用车", R.mipmap.service_icon_car, false, false);
                car.index = serviceMap.get("taxi").step;
                list.add(car);
            }
        }

        //接送机
        if (serviceMap.containsKey("car")) {
            if (result.CarOrder != null) {
                if (!result.CarOrder.hidden) {
                    ServiceItem reception = new ServiceItem("接送机", R.mipmap.service_icon_recption, result.CarOrder.disabled);
                    reception.index = serviceMap.get("car").step;
                    list.add(reception);
                }
            } else {
                ServiceItem reception = new ServiceItem("接送机", R.mipmap.service_icon_recption, false, false);
                reception.index = serviceMap.get("car").step;
                list.add(reception);
            }
        }

        //火车票
        if (serviceMap.containsKey("train")) {
            if (result.TrainOrder != null) {
                if (!result.TrainOrder.hidden) {
                    ServiceItem train = new ServiceItem("火车票", R.mipmap.service_icon_train, result.TrainOrder.disabled);
                    train.index = serviceMap.get("train").step;
                    list.add(train);
                }
            } else {
                ServiceItem train = new ServiceItem("火车票", R.mipmap.service_icon_train, false, false);
                train.index = serviceMap.get("train").step;
                list.add(train);
            }

        }

        //国内机票
        if (serviceMap.containsKey("flight")) {
            if (result.FlightOrder != null) {
                if (!result.FlightOrder.hidden) {
                    ServiceItem flight = new ServiceItem("国内机票", R.mipmap.service_icon_plane, result.FlightOrder.disabled);
                    flight.index = serviceMap.get("flight").step;
                    list.add(flight);
                }
            } else {
                ServiceItem flight = new ServiceItem("国内机票", R.mipmap.service_icon_plane, false, false);
                flight.index = serviceMap.get("flight").step;
                list.add(flight);
            }
        }

        //国际机票
        if (serviceMap.containsKey("international_flight")) {
            if (result.InternationalFlightOrder != null) {
                if (!result.InternationalFlightOrder.hidden) {
                    ServiceItem intlFlight = new ServiceItem("国际机票", R.mipmap.service_icon_inter_plane, result.InternationalFlightOrder.disabled);
                    intlFlight.index = serviceMap.get("international_flight").step;
                    list.add(intlFlight);
                }
            } else {
                ServiceItem intlFlight = new ServiceItem("国际机票", R.mipmap.service_icon_inter_plane, false, false);
                intlFlight.index = serviceMap.get("international_flight").step;
                list.add(intlFlight);
            }
        }

        //汽车票
        if (serviceMap.containsKey("bus")) {
            if (result.BusOrder != null) {
                if (!result.BusOrder.hidden) {
                    ServiceItem bus = new ServiceItem("汽车票", R.mipmap.service_icon_bus, result.BusOrder.disabled);
                    bus.index = serviceMap.get("bus").step;
                    list.add(bus);
                }
            } else {
                ServiceItem bus = new ServiceItem("汽车票", R.mipmap.service_icon_bus, false, false);
                bus.index = serviceMap.get("bus").step;
                list.add(bus);
            }
        }

        //酒店
        if (serviceMap.containsKey("hotel")) {
            if (result.HotelOrder != null) {
                if (!result.HotelOrder.hidden) {
                    ServiceItem hotel = new ServiceItem("酒店", R.mipmap.service_icon_hotel, result.HotelOrder.disabled);
                    hotel.index = serviceMap.get("hotel").step;
                    list.add(hotel);
                }
            } else {
                ServiceItem hotel = new ServiceItem("酒店", R.mipmap.service_icon_hotel, false, false);
                hotel.index = serviceMap.get("hotel").step;
                list.add(hotel);
            }
        }

        //采购
        if (serviceMap.containsKey("jd")) {
            if (result.JdOrder != null) {
                if (!result.JdOrder.hidden) {
                    ServiceItem jd = new ServiceItem("采购", R.mipmap.service_icon_buy, result.JdOrder.disabled);
                    jd.index = serviceMap.get("jd").step;
                    list.add(jd);
                }
            } else {
                ServiceItem jd = new ServiceItem("采购", R.mipmap.service_icon_buy, false, false);
                jd.index = serviceMap.get("jd").step;
                list.add(jd);
            }
        }

        // Index 1000 puts "更多" after every item whose step is below 1000. A step above 1000 would
        // sort after it, and a step of exactly 1000 keeps insertion order, which also leaves it
        // before "更多".
        ServiceItem more = new ServiceItem("更多", R.mipmap.service_icon_more, false, false);
        more.index = 1000;
        list.add(more);

        if (list.size() > 0) {
            // Ascending by index. Collections.sort is stable, so equal steps keep the taxi, car,
            // train, flight, international, bus, hotel, jd insertion order. Example: taxi step 3
            // and hotel step 1 give hotel, taxi, 更多.
            Collections.sort(list, (o1, o2) -> {
                return o1.index > o2.index ? 1 : (o1.index == o2.index ? 0 : -1);
            });
        }
        return list;

    }


    /**
     * 显示的Item
     *
     * @param services 服务列表
     */
    public static List<ServiceItem> getForbiddenData(List<bbc_services> services) {
        // Keeps the order of services, marks every item disabled, adds no "更多", and skips unknown
        // service types. A repeated type yields a repeated item.
        List<ServiceItem> list = new ArrayList();
        if (services != null && services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                // A null service_type fails every equals check, so that entry adds nothing.
                if ("taxi".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("用车", R.mipmap.service_icon_car, false, true));
                } else if ("car".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("接送机", R.mipmap.service_icon_recption, false, true));
                } else if ("train".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("火车票", R.mipmap.service_icon_train, false, true));
                } else if ("flight".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("国内机票", R.mipmap.service_icon_plane, false, true));
                } else if ("international_flight".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("国际机票", R.mipmap.service_icon_inter_plane, false, true));
                } else if ("bus".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("汽车票", R.mipmap.service_icon_bus, false, true));
                } else if ("hotel".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("酒店", R.mipmap.service_icon_hotel, false, true));
                } else if ("jd".equals(services.get(i).service_type)) {
                    list.add(new ServiceItem("采购", R.mipmap.service_icon_buy, false, true));
                }
            }
        }
        return list;
    }

    /**
     * Returns the first item whose name matches, or null if none matches. A null list, or an
     * element with a null name, throws before any match.
     */
    public static ServiceItem getServiceItem(List<ServiceItem> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name)) {
                return list.get(i);
            }
        }

        return null;
    }

    public static String getPromptType(ServiceItem serviceItem) {
        return getPromptType(serviceItem.name);
    }

    public static String getPromptType(String name) {
        // Inverse of the names set in getForbiddenData: for example "国际机票" gives
        // "international_flight". Empty, unknown or "更多" names all give "home".
        return StringUtils.isEmpty(name) ? "home" :
                "用车".equals(name) ? "taxi" :
                        "接送机".equals(name) ? "car" :
                                "火车票".equals(name) ? "train" :
                                        "国内机票".equals(name) ? "flight" :
                                                "国际机票".equals(name) ? "international_flight" :
                                                        "汽车票".equals(name) ? "bus" :
                                                                "酒店".equals(name) ? "hotel" :
                                                                        "采购".equals(name) ? "jd" :
                                                                                "home";
    }


    public static boolean containService(Context context, String name) {
        // Passes forbiddenOrNot false, so disabled items count as contained.
        return containService(getServiceItem(context), name, false);
    }

    public static boolean containService(Context context, String name, boolean forbiddenOrNot) {
        return containService(getServiceItem(context), name, forbiddenOrNot);
    }

    /**
     * @param forbiddenOrNot 为true时禁用的服务不算包含
     */
    public static boolean containService(List<ServiceItem> list, String name, boolean forbiddenOrNot) {
        // A null or empty list gives false. The loop has no break, so the last item with the name
        // decides, unlike getServiceItem, which takes the first. Example: with forbiddenOrNot
        // true, a matching item whose disabled flag is true gives false.
        boolean showServer = false;
        if (list == null)
            return false;
        if (list != null && list.size() > 0) {
            ServiceItem serviceItem = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equals(name)) {
                    serviceItem = list.get(i);
                }
            }
            if (forbiddenOrNot) {
                showServer = serviceItem == null ? false : !serviceItem.disabled;
            } else {
                showServer = serviceItem != null;
            }

        }
        return showServer;
    }

    public static void clearServiceItem(Context context) {
        // Clears every key in this preferences file, so the next getServiceItem(Context) returns
        // getDefaultData. commit writes synchronously.
        context.getSharedPreferences("EnterPrise_ServiceItem", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * A null list is ignored and leaves the stored value as it was. Otherwise the whole list
     * replaces the value under "AllService".
     */
    public static void saveServiceItem(Context context, List<ServiceItem> list) {
        if (list != null) {
            String servicesJson = JsonUtil.toJson(list);
            SharedPreferences sharedPreferences = context.getSharedPreferences("EnterPrise_ServiceItem", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
            editor.putString("AllService", servicesJson);
            editor.commit();
        }

    }


    public static List<ServiceItem> getServiceItem(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EnterPrise_ServiceItem", Context.MODE_PRIVATE);
        // A missing key reads as "", which leads to the defaults. Because the defaults are all
        // disabled, forbidden-aware checks fail until a list has been saved.
        String servicesJson = sharedPreferences.getString("AllService", "");
        List<ServiceItem> services;
        if (StringUtils.isEmpty(servicesJson)) {
            services = getDefaultData();
        } else {
            services = JsonUtil.toList(servicesJson, ServiceItem.class);
        }
        return services;
    }

}
