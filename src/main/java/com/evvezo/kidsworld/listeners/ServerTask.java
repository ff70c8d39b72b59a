/*
 * Runnable holding one remote XML-RPC call: a method name, positional parameters, an opaque
 * context and an optional callback, all fixed at construction; run performs the call and reports
 * the result's text or a generic error.
 */
package com.evvezo.kidsworld.listeners;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;

import java.net.URL;

import de.timroes.axmlrpc.XMLRPCClient;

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
            // Each run builds a fresh client; the server address comes from a system property with
            // a built-in default, and FLAGS_NIL enables the XML-RPC nil extension.
            XMLRPCClient client = new XMLRPCClient(new URL(System.getProperty("kidsworld.server", "https://www.learning-server.example/xmlrpc.php")), XMLRPCClient.FLAGS_NIL);
            Object resp = client.call(action, params);
            String str = resp.toString();

            if(this.callback != null){
                this.callback.onSuccess(str, this.context);
            }
        } catch (Exception ex){
            ex.printStackTrace();

            if(this.callback != null){
                this.callback.onError(ChimaApplication.getInstance().getString(R.string.network_error), this.context);
            }
        }
    }
}
