package com.elrevex.enterprisehouse100.train.bean;

/** One section of the booking notes. */
public class TrainTip {
    public String title;
    public String content;

    public TrainTip(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
