package com.elrevex.enterprisehouse100.train.bean.creat;

/** A tag of the rob form: a train number or a seat name; main is the chosen one. */
public class RobSelect {
    public boolean main;
    public String text;

    public RobSelect(boolean main, String text) {
        this.main = main;
        this.text = text;
    }
}
