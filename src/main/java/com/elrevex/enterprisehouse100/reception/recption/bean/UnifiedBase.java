/*
 * A Serializable pair of city id and name, so it can be passed as an intent extra.
 */
package com.elrevex.enterprisehouse100.reception.recption.bean;

import java.io.Serializable;

public class UnifiedBase implements Serializable {
    public int city_id;
    public String city_name;
}
