package com.elrevex.enterprisehouse100.bean.Location;

/** The address found for a longitude and latitude: its city (as named there, and as the app names it, with its id). */
public class CityLocationResult {
    public Result result;

    public static class Result {
        public AddressComponent addressComponent;
    }

    public static class AddressComponent {
        public String city;
        public String city_name;
        public int city_id;
    }
}
