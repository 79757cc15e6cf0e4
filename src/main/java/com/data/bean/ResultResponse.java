/*
 * Holds the recognised wine: its name, origin (country, region, subregion, winery), colour and
 * sugar classes, colour, grape, serving temperature and description. There are no setters or
 * constructor, so only code that writes the fields directly can fill them. Any absent field reads
 * as null.
 */
package com.data.bean;

import java.io.Serializable;

/**
 * The "result" of Baidu's red wine recognition (image-classify/v1/redwine), read through getters
 * by the result page.
 */
public class ResultResponse implements Serializable {
    /**
     * Serializable lets the object travel as an Intent extra to the result page.
     */
    private String wineNameCn;
    private String countryCn;
    private String regionCn;
    private String subRegionCn;
    private String wineryCn;
    private String classifyByColor;
    private String classifyBySugar;
    private String color;
    private String grapeCn;
    private String tasteTemperature;
    private String description;

    public String getWineNameCn() { return wineNameCn; }
    public String getCountryCn() { return countryCn; }
    public String getRegionCn() { return regionCn; }
    public String getSubRegionCn() { return subRegionCn; }
    public String getWineryCn() { return wineryCn; }
    public String getClassifyByColor() { return classifyByColor; }
    public String getClassifyBySugar() { return classifyBySugar; }
    public String getColor() { return color; }
    public String getGrapeCn() { return grapeCn; }
    public String getTasteTemperature() { return tasteTemperature; }
    public String getDescription() { return description; }
}
