/*
 * Measures latency to a host as the wall-clock time of one TCP connect to the shared static port.
 * The result or the failure goes to the listener on the calling thread.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 测量到游戏服务器的延迟：TCP 连接耗时
 */
public class NeoNetManager {
    public interface IOnNetPingListener {
        void onDelay(long ms, int type);

        void onError();
    }

    /**
     * Public and static, so a change here applies to every instance; the default is 80.
     */
    public static int port = 80;
    private final String host;
    private final IOnNetPingListener listener;
    private volatile Socket socket;

    public NeoNetManager(Context context, String host, IOnNetPingListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * Blocks the caller for up to 3000 ms. On Android's main thread the connect throws
     * NetworkOnMainThreadException, which ends in onError. On success the type is 0 and the socket
     * stays open until release is called.
     */
    public void getDelay() {
        long start = System.currentTimeMillis();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 3000);
            listener.onDelay(System.currentTimeMillis() - start, 0);
        } catch (Exception e) {
            NeoLog.e("NeoNetManager getDelay Exception:" + e.getLocalizedMessage());
            release();
            listener.onError();
        }
    }

    public void release() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
        socket = null;
    }
}
