package com.elrevex.enterprisehouse100.train.bean;

/** Whether the company's rule lets the order be booked. */
public class TrainCompanyRule {
    public boolean can_book;
}
