/*
 * Checks the service-item rules against Robolectric's application context: the default list used
 * when nothing is saved, saving, reading and clearing the saved list, how containService treats
 * disabled items, the server's hide and disable rules with their step order, label-to-key mapping
 * and order-list building. Each test compares lists of item names built by the names helper.
 */
package com.elrevex.enterprisehouse100.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrevex.enterprisehouse100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceItemTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes the names from ServiceItem or ServiceOrderItem lists; any other element type fails the
     * cast, so only these two kinds may be passed.
     */
    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            names.add(o instanceof ServiceItem ? ((ServiceItem) o).name : ((ServiceOrderItem) o).name);
        }
        return names;
    }

    @Test
    public void nothingSavedGivesTheDefaultServicesAllDisabled() {
        // Nothing is saved here, so the defaults come back: nine entries ending with the "more"
        // entry, all disabled.
        List<ServiceItem> items = ServiceItem.getServiceItem(context);
        assertEquals(Arrays.asList("用车", "接送机", "火车票", "国内机票", "国际机票", "酒店", "汽车票", "采购", "更多"),
                names(items));
        for (ServiceItem item : items) assertTrue(item.name, item.disabled);
        assertTrue(ServiceItem.containService(context, "酒店"));
        // Without the flag a disabled item still counts as contained; with true it doesn't, so the
        // flag asks for enabled items only.
        assertFalse(ServiceItem.containService(context, "酒店", true));
    }

    @Test
    public void savedListIsReadBackAndDecidesWhatIsContained() {
        // The fourth argument sets disabled: the car item is enabled and the hotel item is
        // disabled.
        ServiceItem car = new ServiceItem("用车", R.mipmap.service_icon_car, false, false);
        ServiceItem hotel = new ServiceItem("酒店", R.mipmap.service_icon_hotel, false, true);
        ServiceItem.saveServiceItem(context, Arrays.asList(car, hotel));

        List<ServiceItem> read = ServiceItem.getServiceItem(context);
        assertEquals(Arrays.asList("用车", "酒店"), names(read));
        // The icon resource id survives the save and read, not just the name.
        assertEquals(R.mipmap.service_icon_hotel, read.get(1).resouce);
        assertTrue(ServiceItem.containService(context, "用车", true));
        assertFalse("disabled", ServiceItem.containService(context, "酒店", true));
        assertTrue(ServiceItem.containService(context, "酒店", false));
        assertFalse("absent", ServiceItem.containService(context, "火车票", false));

        ServiceItem.clearServiceItem(context);
        // After clearing, reading falls back to the nine defaults.
        assertEquals(9, ServiceItem.getServiceItem(context).size());
    }

    @Test
    public void forbiddenRulesHideDisableAndOrderByStep() {
        AppSkin.bbc_services taxi = new AppSkin.bbc_services();
        taxi.service_type = "taxi";
        taxi.step = 2;
        AppSkin.bbc_services hotel = new AppSkin.bbc_services();
        hotel.service_type = "hotel";
        hotel.step = 1;
        AppSkin.bbc_services train = new AppSkin.bbc_services();
        train.service_type = "train";
        ForbiddenResult result = new ForbiddenResult();
        result.TrainOrder = new ForbiddenResult.Rule();
        result.TrainOrder.hidden = true;
        result.HotelOrder = new ForbiddenResult.Rule();
        result.HotelOrder.disabled = true;

        List<ServiceItem> items = ServiceItem.getForbiddenData(Arrays.asList(taxi, hotel, train), result);
        // Taxi shows as the car label, hidden train is dropped and "more" is added at the end.
        assertEquals(Arrays.asList("酒店", "用车", "更多"), names(items));
        assertTrue(items.get(0).disabled);
        assertFalse(items.get(1).disabled);
    }

    @Test
    public void promptTypeMapsLabelsToServiceKeys() {
        assertEquals("international_flight", ServiceItem.getPromptType("国际机票"));
        assertEquals("car", ServiceItem.getPromptType("接送机"));
        // Both an empty label and one with no mapping fall back to "home".
        assertEquals("home", ServiceItem.getPromptType(""));
        assertEquals("home", ServiceItem.getPromptType("快递"));
    }

    @Test
    public void orderListSkipsMoreAndAddsTheSpecialOrders() {
        ArrayList<ServiceItem> services = new ArrayList<>(Arrays.asList(
                new ServiceItem("用车"), new ServiceItem("酒店"), new ServiceItem("更多")));
        List<ServiceOrderItem> orders = ServiceOrderItem.getOrderList(services);
        assertEquals(Arrays.asList("用车订单", "酒店订单", "机票人工订单", "团房订单"), names(orders));
        assertEquals(R.mipmap.service_icon_rooms, orders.get(3).resouce);
        assertEquals(2, ServiceOrderItem.getOrderList(services, false).size());
        // An empty list doesn't give an empty result but the 11 default orders, which include
        // express.
        assertEquals("empty system gets the defaults with 快递", 11, ServiceOrderItem.getOrderList(new ArrayList<>()).size());
    }
}
