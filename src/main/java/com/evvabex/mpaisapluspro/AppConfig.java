/*
 * Server addresses and the two values every request sends as its Login and Password headers. The
 * addresses hang off one base address, the site's own host unless the system property
 * "mpaisapluspro.server" names another server.
 */
package com.evvabex.mpaisapluspro;

public class AppConfig {
    private static final String SERVER = System.getProperty("mpaisapluspro.server", "http://portal.example") + "/api/";

    public static final String appName = "mpp-android";
    public static final String apiPassword = "c5d1f2a8e7b3";

    public static final String URL_CONFIG = SERVER + "config";
    public static final String URL_PROFILE = SERVER + "profile";
    public static final String URL_SLIDER = SERVER + "slider";
    public static final String loginUrl = SERVER + "login";
    public static final String registrationUrl = SERVER + "registration";
    public static final String notificationUrl = SERVER + "notification";
    public static final String newsUrl = SERVER + "news";
    public static final String adsUrl = SERVER + "ads";
    public static final String levelUrl = SERVER + "level";
    public static final String productsUrl = SERVER + "products";
    public static final String productOrdersUrl = SERVER + "product-orders";
    public static final String queryUrl = SERVER + "query";
    public static final String setGameAmountUrl = SERVER + "game-amount";
}
