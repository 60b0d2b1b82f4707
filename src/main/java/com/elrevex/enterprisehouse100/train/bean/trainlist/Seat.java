package com.elrevex.enterprisehouse100.train.bean.trainlist;

import java.io.Serializable;

/** A seat class of a train: its price (and berth prices), and the tickets left. */
public class Seat implements Serializable {
    public String seatName;
    public double price;
    public double upPrice;
    public double midPrice;
    public double downPrice;
    public int seats;
    public boolean isSelect;
}
