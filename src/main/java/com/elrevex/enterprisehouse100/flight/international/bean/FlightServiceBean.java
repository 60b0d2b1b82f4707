package com.elrevex.enterprisehouse100.flight.international.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** What the filter dialog offers: the cabins, airlines and airports found in the results. */
public class FlightServiceBean implements Serializable {
    public ArrayList<String> cabins = new ArrayList<>();
    public ArrayList<String> airlines = new ArrayList<>();
    public ArrayList<String> departAirports = new ArrayList<>();
    public ArrayList<String> arriveAirports = new ArrayList<>();
}
