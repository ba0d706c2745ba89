/*
 * Holds the in-app product identifiers as public static strings. It groups them into the PRODUCTOS
 * array and keeps a separate, empty SUSCRIPCIONES array for subscriptions.
 */
package com.taltelor.inapp;

public class AAAConfigInApp {
    /**
     * These fields are not final. PRODUCTOS copies their values when the class initializes, so
     * reassigning an ID later leaves the array unchanged.
     */
    public static String ID_FULL = "com.allelix.collectionframes.full";
    public static String ID_DESIGNS = "com.allelix.collectionframes.designs";
    public static String ID_NOADS = "com.allelix.collectionframes.noads";
    public static String ID_FILTERS = "com.allelix.collectionframes.filters";
    public static String ID_WATERMARK = "com.allelix.collectionframes.watermark";
    public static String ID_RESOURCES = "com.allelix.collectionframes.resources";


    //En que posicion vendrán los productos válidos
    public static String [] PRODUCTOS ={ID_FULL,
                                         ID_DESIGNS,
                                        ID_NOADS,
                                        ID_FILTERS,
                                        ID_WATERMARK,
                                        ID_RESOURCES};
    /**
     * The empty array, rather than null, lets loops over subscriptions simply do nothing.
     */
    public static String [] SUSCRIPCIONES ={};

}
