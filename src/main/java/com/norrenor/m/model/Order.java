/*
 * Order record whose fields fill one cell of the order grid.
 */
package com.norrenor.m.model;

/**
 * 功能：订单
 */
public class Order {
    public String id;
    public String title;
    public String status;
    public String time;
}
