package com.dorvonia.protocol.service;

import com.dorvonia.gcwds.framework.BaseProtocolService;
import com.dorvonia.protocol.message.CsRegister;
import com.dorvonia.protocol.message.CsRegisterPreSubmit;
import com.dorvonia.protocol.message.CsRegisterResendCode;
import com.dorvonia.protocol.message.CsRegisterSubmit3;
import com.dorvonia.protocol.message.CsSendCode;
import com.dorvonia.protocol.message.ScRegister;
import com.dorvonia.protocol.message.ScRegisterPreSubmit;
import com.dorvonia.protocol.message.ScRegisterResendCode;
import com.dorvonia.protocol.message.ScRegisterSubmit3;
import com.dorvonia.protocol.message.ScSendCode;
import com.dorvonia.protocol.utils.ServiceCallback;

/**
 * Each method sends its message to a fixed path under "register/": the method name in snake case.
 */
public class RegisterService extends BaseProtocolService {

    public RegisterService() {
    }

    public static void sendcode(CsSendCode in, ServiceCallback<ScSendCode> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("register/sendcode").toString();
        request(url, in, ScSendCode.class, callback);
    }

    public static void submit(CsRegister in, ServiceCallback<ScRegister> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("register/submit").toString();
        request(url, in, ScRegister.class, callback);
    }

    public static void preSubmit(CsRegisterPreSubmit in, ServiceCallback<ScRegisterPreSubmit> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("register/pre_submit").toString();
        request(url, in, ScRegisterPreSubmit.class, callback);
    }

    public static void resendCode(CsRegisterResendCode in, ServiceCallback<ScRegisterResendCode> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("register/resend_code").toString();
        request(url, in, ScRegisterResendCode.class, callback);
    }

    public static void submit3(CsRegisterSubmit3 in, ServiceCallback<ScRegisterSubmit3> callback) {
        StringBuilder sb = new StringBuilder();
        String url = sb.append("register/submit3").toString();
        request(url, in, ScRegisterSubmit3.class, callback);
    }
}
