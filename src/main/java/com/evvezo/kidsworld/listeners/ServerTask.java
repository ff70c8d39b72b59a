package com.evvezo.kidsworld.listeners;

import a.a.a.c;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;

final class ServerTask implements Runnable {
    String action;
    Object[] params;
    Object context;
    ResponseCallback callback;

    ServerTask(String action, Object parameters[], Object context, ResponseCallback callback){
        this.action = action;
        this.params = parameters;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run(){
        try{
            c client = new c("https://www.learning-server.example/xmlrpc.php");
            client.a();
            Object resp = client.a(action, params);
            String str = resp.toString();
            String msg = "response:" + str;

            if(this.callback != null){
                this.callback.onSuccess(str, this.context);
            }
        } catch (Exception ex){
            String msg = "Exception while running task " + ex;
            ex.printStackTrace();

            if(this.callback != null){
                this.callback.onError(ChimaApplication.getInstance().getString(R.string.network_error), this.context);
            }
        }
    }
}
