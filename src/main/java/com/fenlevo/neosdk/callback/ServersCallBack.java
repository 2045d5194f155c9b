/*
 * Three success and failure pairs for server connect, server list and my-server list; each failure
 * carries an int code and message.
 */
package com.fenlevo.neosdk.callback;

public interface ServersCallBack {

    void onConnectServerSucess();

    void onConnectServerFail(int code,String msg);

    void onServersListSuccess(String code);

    void onServersListFail(int code,String msg);

    void onMyServersListSucess(String code);

    void onMyServersListFail(int code,String msg);
}
