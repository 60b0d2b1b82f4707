/*
 * Walks the hotel booking flow through its screens: search from the booking screen, list and sort
 * hotels, filter by star and price, open a hotel, then pick rooms on the detail screen. Each next
 * screen is built from the intent the previous one recorded. A screen's result is passed back by
 * hand through receiveResult. The setup starts the StandIn server and sets up the image loader
 * before any activity is built, because the list and detail screens load images.
 */
package com.elrevex.enterprisehouse100.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelDetailActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelScreenNewActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelServiceActivity;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelImageUrlAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.wight.CheckFilterView;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelBookingTest {
    @Before
    public void images() {
        StandIn.server();
        // ImageLoader is a singleton that must be initialised before use; doing it in @Before
        // covers every test.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    private static String rowText(ListView list, int position) {
        // Casts the row view itself to TextView, so this helper only suits adapters whose row root
        // is a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Clicks the checkbox of a newly built row view; the row's click handler updates the screen's
     * state even though the view is not attached.
     */
    private static void checkRow(ListView list, int position) {
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.plane_screen_tbv_item)).performClick();
    }

    @Test
    public void searchesSortsFiltersAndOpensAHotel() {
        HotelBookActivity book = Robolectric.buildActivity(HotelBookActivity.class).setup().get();
        book.findViewById(R.id.hotel_book_tv_search).performClick();
        Intent search = shadowOf(book).getNextStartedActivity();
        // The booking screen passes 上海 as the city when the user has not chosen one.
        assertEquals("上海", search.getStringExtra("city"));

        HotelServiceActivity service = Robolectric.buildActivity(HotelServiceActivity.class, search).setup().get();
        ListView hotels = service.findViewById(R.id.hotel_service_lv);
        StandIn.await(() -> hotels.getAdapter() != null);
        assertEquals(3, hotels.getAdapter().getCount());
        service.findViewById(R.id.hotel_service_rl_tab_sort).performClick();
        ((ViewGroup) service.findViewById(R.id.hotel_service_ll_sort)).getChildAt(2).performClick();
        // Waits for the re-sorted list to put 示例国际酒店 first.
        StandIn.await(() -> rowText(hotels, 0).startsWith("示例国际酒店"));
        assertEquals("价格从高到低", ((CheckFilterView) service.findViewById(R.id.hotel_service_rl_tab_sort)).getText().toString());
        assertEquals(View.GONE, service.findViewById(R.id.hotel_service_ll_sort).getVisibility());

        service.findViewById(R.id.hotel_service_tv_screen).performClick();
        Intent filter = shadowOf(service).getNextStartedActivity();
        HotelScreenNewActivity screen = Robolectric.buildActivity(HotelScreenNewActivity.class, filter).setup().get();
        ListView stars = screen.findViewById(R.id.hotel_screen_lv_star);
        // Star rows 4 then 1 build the filter string ",5,0,1,2"; tapping row 0 then resets it to
        // "-1".
        checkRow(stars, 4);
        checkRow(stars, 1);
        assertEquals(",5,0,1,2", screen.starFilter);
        checkRow(stars, 0);
        assertEquals("-1", screen.starFilter);
        // Rows 4 and 1 are tapped again after the reset, so that star selection goes into the
        // applied filter.
        checkRow(stars, 4);
        checkRow(stars, 1);
        ListView prices = screen.findViewById(R.id.hotel_screen_lv_price);
        // Selects price row 2; performItemClick takes the row view, its position and its id.
        prices.performItemClick(prices.getAdapter().getView(2, null, prices), 2, 2);
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not deliver results between separately built activities, so the filter
        // screen's result is handed to the service screen here.
        shadowOf(service).receiveResult(filter, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Only one hotel passes both filters, and it is still 示例国际酒店.
        StandIn.await(() -> hotels.getAdapter().getCount() == 1);
        assertTrue(rowText(hotels, 0).startsWith("示例国际酒店"));

        hotels.performItemClick(hotels.getAdapter().getView(0, null, hotels), 0, 0);
        Intent detail = shadowOf(service).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped hotel as a serialized bean, so its id identifies
        // which row opened.
        assertEquals(3, ((HotelDetailBean.DataBean) detail.getSerializableExtra("hotel")).id);
    }

    @Test
    public void detailShowsImagesAndRoomsAndFiltersRoomsByItsToggles() {
        // Hotel 2 is read from the store and turned into the bean the list screen would pass, via
        // the app's JSON helper.
        HotelDetailBean.DataBean hotel = JsonUtil.fromJson(StandIn.server().store().find("hotels", "id", 2).toString(), HotelDetailBean.DataBean.class);
        HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class).putExtra("hotel", hotel)).setup().get();
        android.widget.GridView images = detail.findViewById(R.id.hotel_detail_gv_image);
        assertEquals(2, images.getAdapter().getCount());
        // Tapping an image must leave the grid showing its HotelImageUrlAdapter.
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 1);
        assertTrue(images.getAdapter() instanceof HotelImageUrlAdapter);

        ListView rooms = detail.findViewById(R.id.hotel_detail_lv_room);
        View room = rooms.getAdapter().getView(0, null, rooms);
        // Clicking the room name expands that room's product list.
        room.findViewById(R.id.hotel_room_type_tv_name).performClick();
        LinearLayout products = room.findViewById(R.id.hotel_room_type_ll_products);
        assertEquals(View.VISIBLE, products.getVisibility());
        // Booking the second product puts its name and price into hotel_detail_tv_selected.
        products.getChildAt(1).findViewById(R.id.hotel_room_product_tv_book).performClick();
        assertEquals("已选：含双早  ￥420.0", ((TextView) detail.findViewById(R.id.hotel_detail_tv_selected)).getText().toString());

        LinearLayout toggles = detail.findViewById(R.id.hotel_detail_ll_filter);
        // productsLeft[i] is the total product count across all rooms with only toggle i on. Each
        // toggle is switched on, checked, then switched off, so one toggle is tested at a time;
        // toggle 0 alone leaves 3, toggle 1 leaves 1.
        int[] productsLeft = {3, 1, 2, 3, 2, 2, 2, 2, 1, 1, 2, 1};
        for (int i = 0; i < productsLeft.length; i++) {
            toggles.getChildAt(i).performClick();
            assertEquals(((CheckBox) toggles.getChildAt(i)).getText() + "", productsLeft[i], products(rooms.getAdapter()));
            toggles.getChildAt(i).performClick();
        }
        // With toggles 0 and 4 both on, 2 products remain, matching toggle 4 alone.
        toggles.getChildAt(0).performClick();
        toggles.getChildAt(4).performClick();
        assertEquals(2, products(rooms.getAdapter()));
    }

    /**
     * Sums products.size() over every adapter item, so each item must be a RoomsBean.
     */
    private static int products(ListAdapter rooms) {
        int count = 0;
        for (int i = 0; i < rooms.getCount(); i++) {
            count += ((HotelDetailBean.DataBean.RoomsBean) rooms.getItem(i)).products.size();
        }
        return count;
    }
}
