// Stand-in for the Bmob SDK's BmobSMS (cn.bmob.v3): the cloud stand-in (stubs/server) makes the code,
// logs it and keeps it in its outbox; verify checks phone + code there. Callbacks on the main thread.
package cn.bmob.v3;

import com.alibaba.fastjson.JSONObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobSMS {

    /**
     * No text message reaches the phone; the code only goes to the local server, unlike Bmob,
     * which sends it to the number by SMS.
     */
    public static void requestSMSCode(String phone, String template, final QueryListener<Integer> listener) {
        final JSONObject body = new JSONObject();
        body.put("mobilePhoneNumber", phone);
        body.put("template", template);
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                Integer smsId = null;
                BmobException error = null;
                try {
                    smsId = ((JSONObject) BmobTransport.call("POST", "/1/requestSmsCode", body)).getInteger("smsId");
                } catch (BmobException e) {
                    error = e;
                }
                final Integer id = smsId;
                final BmobException e = error;
                BmobTransport.main(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(id, e);
                    }
                });
            }
        });
    }

    public static void verifySmsCode(String phone, String code, final UpdateListener listener) {
        final JSONObject body = new JSONObject();
        body.put("mobilePhoneNumber", phone);
        body.put("smsCode", code);
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                BmobException error = null;
                try {
                    BmobTransport.call("POST", "/1/verifySmsCode", body);
                } catch (BmobException e) {
                    error = e;
                }
                BmobObject.deliver(listener, error);
            }
        });
    }
}
