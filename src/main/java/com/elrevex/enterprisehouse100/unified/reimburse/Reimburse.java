package com.elrevex.enterprisehouse100.unified.reimburse;

import java.io.Serializable;

/**
 * The order summary handed to the reimbursement screen.
 */
public class Reimburse implements Serializable {
    public String no;
    public String type;
    public String type_content;
    public String time;
    public String cost;
}
