package com.elrevex.enterprisehouse100.train.bean.trainlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A train of a search answer with its seat classes. */
public class Trains implements Serializable {
    public String train_no;
    public String from_station;
    public String to_station;
    public String start_time;
    public String arrive_time;
    public String run_time;
    public ArrayList<Seat> seats;
    public boolean isSelect;

    /** The answer of a search: the trains and the key the booking refers to. */
    public static class Search {
        public String query_key;
        public List<Trains> trains;
    }
}
