/*
 * Holds the base hosts for the SDK's back-end services and builds each endpoint by appending a
 * fixed path to one of them. The four setters replace the server, api, msl and support hosts;
 * customUrl has no setter and keeps its default. Every getter concatenates on each call, so a host
 * change applies to URLs requested afterwards, while a URL already obtained keeps the old host.
 */
package com.fenlevo.neosdk.base;

public class NeoUrl {

    /**
     * Test hosts, one for each production host below; none of the getters here reads these fields,
     * since the getters use only the private hosts.
     */
    public static String TESTING_SupportUrl = "https://support-test.gamestudio.example";// test
    public static String TESTING_CustomUrl = "https://custom-test.gamestudio.example";// test
    public static String TESTING_mslUrl = "https://msl-test.gamestudio.example";
    public static String TESTING_apiBaseUrl = "https://api-test.gamestudio.example";// test
    public static String TESTING_serverUrl = "https://accounts-test.gamestudio.example";// test

    /**
     * Production defaults read by the getters; they are not final, so a setter can point the SDK
     * at another environment.
     */
    private static String support = "https://support.gamestudio.example";
    private static String customUrl = "https://custom.gamestudio.example";
    private static String mslBaseUrl = "https://msl.gamestudio.example";
    private static String apiBaseUrl = "https://api.gamestudio.example";
    private static String serverUrl = "https://accounts.gamestudio.example";//serverurl

    /**
     * Bases are joined directly to paths that start with a slash, so a host passed with a trailing
     * slash yields a double slash in every URL built from it.
     */
    public static void setServerUrl(String serverUrl1) {
        serverUrl = serverUrl1;
    }

    public static void setApiUrl(String apiBaseUrl1) {
        apiBaseUrl = apiBaseUrl1;
    }

    public static void setMslUrl(String mslUrl1) {
        mslBaseUrl = mslUrl1;
    }

    public static void setSupportUrl(String supportUrl) {
        support = supportUrl;
    }

    /**
     * serverUrl backs the timestamp, IP, status, init, account, order, product, gift, contact, VIP
     * and payment notify endpoints.
     */
    public static String getTimeUrl() {
        return serverUrl + "/v3/sdk/get-timestamp";
    }

    public static String getIPUrl() {
        return serverUrl + "/v3/sdk/get-client-ip";
    }

    /**
     * getStatusUrl and checkReview, like the Huawei notify and payment wall URLs, use paths
     * without the /v3 prefix.
     */
    public static String getStatusUrl() {
        return serverUrl + "/client/check-update";
    }

    public static String checkReview() {
        return serverUrl + "/client/check-status";
    }


    /**
     * apiBaseUrl serves the logging, translation and bind endpoints; mslBaseUrl serves the server
     * list endpoints.
     */
    public static String logPort() {
        return apiBaseUrl + "/v3/sdk/index";
    }

    public static String initUrl() {
        return serverUrl + "/v3/sdk/init";
    }

    public static String signUp() {
        return serverUrl + "/v3/sdk/sign-up";
    }

    public static String fastLogin() {
        return serverUrl + "/v3/sdk/fast-login";
    }

    public static String loginVerify() {
        return serverUrl + "/v3/sdk/sign-in";
    }

    public static String upgrade() {
        return serverUrl + "/v3/sdk/upgrade";
    }

    public static String bindEmail() {
        return serverUrl + "/v3/sdk/bind-email";
    }

    public static String emailCode() {
        return serverUrl + "/v3/sdk/send-code";
    }

    public static String createOrder() {
        return serverUrl + "/v3/order/create-order";
    }

    public static String cancelOrder() {
        return serverUrl + "/v3/order/cancel-order";
    }

    /**
     * Used by ActivationManager for gift code redemption, so changing serverUrl also moves that
     * request.
     */
    public static String giftCode() {
        return serverUrl + "/v3/gift";
    }

    public static String myServer() {
        return mslBaseUrl + "/v3/servers/my-servers";
    }

    public static String serverList() {
        return mslBaseUrl + "/v3/servers/list";
    }

    public static String addMyServers() {
        return mslBaseUrl + "/v3/servers/add-my-servers";
    }

    public static String translator() {
        return apiBaseUrl + "/translator/v3";
    }

    public static String supportUrl() {
        return support + "/home";
    }

    public static String forgot() {
        return serverUrl + "/v3/sdk/forgot-password";
    }

    public static String gameInfo() {
        return serverUrl + "/v3/sdk/get-game-info";
    }

    public static String getProducts() {
        return serverUrl + "/v3/product/product-list";
    }

    public static String getProductsUrl() {
        return serverUrl + "/v3/sdk/default/get-products";
    }

    public static String getProduct() {
        return serverUrl + "/v3/product/get-products";
    }

    public static String payNotifyUrl() {
        return serverUrl + "/v3/order/google-notify";
    }

    public static String payHwNotifyUrl() {
        return serverUrl + "/sdk/default/huawei-notify";
    }

    /**
     * Unlike every other path here, this one ends in a slash.
     */
    public static String payMentWallUrl() {
        return serverUrl + "/payment/paymentwall-android/";
    }

    public static String refreshCode() {
        return serverUrl + "/v3/sdk/get-refreshcode";
    }

    public static String bindExchangeUrl() {
        return apiBaseUrl + "/v3/sdk/bind-exchange";
    }

    public static String getBindInfo() {
        return apiBaseUrl + "/v3/sdk/get-bind-info";
    }

    public static String getdelUrl() {
        return mslBaseUrl + "/v3/servers/del-my-server";
    }

    public static String getVipUrl() {
        return serverUrl +
                "/v3/sdk/user-level";
    }

    public static String getContactUrl() {
        return serverUrl + "/v3/sdk/get-contact";
    }

    /**
     * Uses customUrl, which no setter changes, so this always builds on the default custom host.
     */
    public static String getQuestionnaire() { return customUrl + "/questionnaire"; }

}
