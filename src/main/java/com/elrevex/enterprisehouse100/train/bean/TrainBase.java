package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.train.bean.creat.RobSelect;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Train rules shared by the screens: the night stop of online sales and the tags of the chosen
 * trains and seats (the selected one is the main tag).
 */
public class TrainBase {

    /** Online service runs 6:00-22:50 (预订须知); outside it tickets are not sold. */
    public static boolean checkNightTime() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes < 6 * 60 || minutes >= 22 * 60 + 50;
    }

    public static List<RobSelect> getTrainRobSelects(ArrayList<Trains> trains) {
        List<RobSelect> list = new ArrayList<>();
        if (trains != null) {
            for (Trains train : trains) list.add(new RobSelect(train.isSelect, train.train_no));
        }
        return list;
    }

    public static List<RobSelect> getSeatRobSelects(ArrayList<Seat> seats) {
        List<RobSelect> list = new ArrayList<>();
        if (seats != null) {
            for (Seat seat : seats) list.add(new RobSelect(seat.isSelect, seat.seatName));
        }
        return list;
    }
}
