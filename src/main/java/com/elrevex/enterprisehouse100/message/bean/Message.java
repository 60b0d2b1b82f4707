package com.elrevex.enterprisehouse100.message.bean;

import java.io.Serializable;

/**
 * One message category with its unread count.
 */
public class Message implements Serializable {
    public String category;
    public String title;
    public int unread_count;
}
