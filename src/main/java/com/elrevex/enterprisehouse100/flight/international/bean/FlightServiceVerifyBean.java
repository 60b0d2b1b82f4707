package com.elrevex.enterprisehouse100.flight.international.bean;

import java.io.Serializable;
import java.util.List;

/** The verified price of a result, with its seats left, accepted cards and fare rules. */
public class FlightServiceVerifyBean implements Serializable {
    public String ry_price;
    public double tax;
    public int remainSeat;
    public List<String> supportCards;
    public List<Rule> rules;
    public double costTotalPrice;
    public String purchaseId;
    public double totalTax;

    public static class Rule implements Serializable {
        public String rebook;
        public String refund;
        public String baggage;
        public String other;
    }
}
