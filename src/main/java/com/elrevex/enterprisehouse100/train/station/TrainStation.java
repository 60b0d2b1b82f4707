package com.elrevex.enterprisehouse100.train.station;

import java.io.Serializable;

/** A departure or arrival city with its station code. */
public class TrainStation implements Serializable {
    public String name;
    public String code;

    public TrainStation(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
