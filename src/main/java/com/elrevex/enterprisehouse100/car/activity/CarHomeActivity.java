/*
 * Gathers a car trip and hands it to CarCallActivity. onCreate wires the four tappable fields,
 * asks for a location to prefill the start, and loads the welfare list. A picked start or end
 * comes back through onActivityResult under request code 1 or 2, and the time picker sets either
 * now or a scheduled time. callCar checks that both addresses are set, then copies the incoming
 * extras and every chosen value into the Intent.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;
import com.elrevex.enterprisehouse100.car.bean.rule.PriceRule;
import com.elrevex.enterprisehouse100.dialog.DialogHelper;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.permission.LocationFetcher;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

/**
 * 用车: start (the location or a saved address), end (a saved address) and time, then the call.
 */
public class CarHomeActivity extends BaseActivity implements TimePickerDialog2.OnTimeSelectedListener {
    public TextView tripCountView;
    private CarAddress startAddress;
    private CarAddress endAddress;
    private CalendarDate calendarDate;
    /**
     * Empty means no scheduled time. Otherwise onTimeSelected sets it to calendarDate.yyyy_MM_dd,
     * a space, then hour:minute:00.
     */
    private String departureTime = "";
    /**
     * This stays null until the welfare request succeeds, and callCar passes whatever it holds at
     * that moment.
     */
    private ArrayList<WelfareBean> welfareBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_home);
        new TitleBar(this).setTitle("用车", this);
        tripCountView = (TextView) findViewById(R.id.car_home_tv_trip_count);
        for (int id : new int[]{R.id.car_home_tv_start, R.id.car_home_tv_end, R.id.car_home_tv_time, R.id.car_home_tv_call}) {
            findViewById(id).setOnClickListener(this);
        }
        // The start is filled only if the user has not picked one yet and the latitude is
        // non-zero. A late fix therefore never replaces a picked address, and a 0.0 latitude, like
        // the one an empty saved Location holds, is ignored.
        new LocationFetcher(this, (location, errorCode) -> {
            if (startAddress == null && location != null && location.Latitude != 0) {
                locateCity(location);
            }
        }).requestLocationWithCache(1, true);
        HttpRequests.get(ApiUrls.WELFARE_LIST).execute(new JsonCallback<ResultResponse<ArrayList<WelfareBean>>>(this) {
            @Override
            public void onSuccess(Response<ResultResponse<ArrayList<WelfareBean>>> response) {
                welfareBeanList = response.body().data;
            }
        });
    }

    /** The start at the location, with the city (name and id) that the city lookup gives for it. */
    private void locateCity(Location location) {
        // Coordinates become strings through Double's default formatting; for example, 116.4
        // becomes "116.4".
        HttpRequests.get(ApiUrls.locationCityUrl("" + location.Longitude, "" + location.Latitude))
                .execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<CityLocationResult>> response) {
                        CityLocationResult.AddressComponent city = response.body().data.result.addressComponent;
                        // This is checked again after the reply because the user may have picked a
                        // start while the lookup was running, and the picked address wins.
                        if (startAddress != null) {
                            return;
                        }
                        startAddress = new CarAddress();
                        startAddress.name = "我的位置";
                        // address stays empty and name is the fixed label, so the start field
                        // shows that label instead of a street.
                        startAddress.address = "";
                        startAddress.city_name = city.city_name;
                        startAddress.city_id = city.city_id;
                        startAddress.lat = location.Latitude;
                        startAddress.lng = location.Longitude;
                        ((TextView) findViewById(R.id.car_home_tv_start)).setText(startAddress.name);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including returns from the pickers and from the call screen.
        OrderStatusChecker.checkUncompleteOrder(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.car_home_tv_start:
                // Request codes 1 and 2 tell onActivityResult whether the chosen address is the
                // start or the end.
                startActivityForResult(new Intent(this, CollectAddressActivity.class), 1);
                break;
            case R.id.car_home_tv_end:
                startActivityForResult(new Intent(this, CollectAddressActivity.class), 2);
                break;
            case R.id.car_home_tv_time:
                new TimePickerDialog2(this, this, 3, 3, true, true).show();
                break;
            case R.id.car_home_tv_call:
                callCar();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeSelected(Dialog dialog, boolean isNow, CalendarDate calendarDate, String day, String hour, String minute) {
        TextView timeView = (TextView) findViewById(R.id.car_home_tv_time);
        // Choosing now clears both calendarDate and departureTime, so a later callCar sends a null
        // date and an empty time.
        if (isNow) {
            this.calendarDate = null;
            departureTime = "";
            timeView.setText("现在用车");
        } else {
            this.calendarDate = calendarDate;
            // For example, hour "09" and minute "30" make departureTime end in " 09:30:00", and
            // the field then shows day followed by " 09:30".
            departureTime = calendarDate.yyyy_MM_dd + " " + hour + ":" + minute + ":00";
            timeView.setText(day + " " + hour + ":" + minute);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data and any extra that is not a CarAddress are ignored, so the
        // current addresses stay unchanged.
        if (resultCode != RESULT_OK || data == null || !(data.getSerializableExtra("CarAddress") instanceof CarAddress)) {
            return;
        }
        CarAddress address = (CarAddress) data.getSerializableExtra("CarAddress");
        if (requestCode == 1) {
            startAddress = address;
            ((TextView) findViewById(R.id.car_home_tv_start)).setText(address.name);
        } else if (requestCode == 2) {
            endAddress = address;
            ((TextView) findViewById(R.id.car_home_tv_end)).setText(address.name);
        }
    }

    private void callCar() {
        // Both addresses are required. The time may stay unset, which leaves calendarDate null and
        // departureTime empty.
        if (startAddress == null || endAddress == null) {
            ToastUtil.show(this, "请选择出发地和目的地");
            return;
        }
        Intent intent = new Intent(this, CarCallActivity.class);
        // The incoming extras go in first so the values put below override any extra with the same
        // key.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // For both ends, the call screen gets the city name and id, the coordinates, the label
        // under startAddress or endAddress, and the street text under the Content keys.
        intent.putExtra("cityName", startAddress.city_name);
        intent.putExtra("cityId", startAddress.city_id);
        intent.putExtra("end_cityName", endAddress.city_name);
        intent.putExtra("end_cityId", endAddress.city_id);
        intent.putExtra("startlat", startAddress.lat);
        intent.putExtra("startlng", startAddress.lng);
        intent.putExtra("endlat", endAddress.lat);
        intent.putExtra("endlng", endAddress.lng);
        intent.putExtra("startAddress", startAddress.name);
        intent.putExtra("endAddress", endAddress.name);
        intent.putExtra("startAddressContent", startAddress.address);
        intent.putExtra("endAddressContent", endAddress.address);
        intent.putExtra("CalendarDate", calendarDate);
        intent.putExtra("departure_time", departureTime);
        // A new, empty PriceRule is sent on every call.
        intent.putExtra("PriceRule", new PriceRule());
        intent.putExtra("welfareBeanList", welfareBeanList);
        startActivity(intent);
    }

    /**
     * Shows a confirm dialog with the given title and an empty message. One listener only
     * dismisses the dialog; the other also opens the car order list.
     */
    public void showTripDialog(String title, String okText, String otherText) {
        DialogHelper.showConfirmDialog(this, title, "", otherText, okText,
                (dialog, which) -> dialog.dismiss(), (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(this, CarOrderListActivityKT.class));
                });
    }
}
