/*
 * Serializable goods record whose public fields carry one search result from the server.
 */
package com.norrenor.m.model;

import java.io.Serializable;

/**
 * 功能：商品
 */
public class Goods implements Serializable {
    public String ID;
    public String sp_name;
    public String sp_description;
    public String sp_img;
    /** 星级：30、20、10、0 分别为三星、二星、一星、无星 */
    public int sp_level;
}
