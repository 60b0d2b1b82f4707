package com.elrevex.enterprisehouse100.bean.Location;

/** The address found for a longitude and latitude: its city. */
public class CityLocationResult {
    public Result result;

    public static class Result {
        public AddressComponent addressComponent;
    }

    public static class AddressComponent {
        public String city;
    }
}
