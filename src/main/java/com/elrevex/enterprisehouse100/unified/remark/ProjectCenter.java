package com.elrevex.enterprisehouse100.unified.remark;

import java.io.Serializable;

/**
 * A project (cost centre) a remark can be booked to.
 */
public class ProjectCenter implements Serializable {
    public int id;
    public String name;
}
