/*
 * Static helpers for car rental requests: renting by QR code, reserving a car at a site, reading
 * borrow and reservation info, unlocking, finding and cancelling a reservation. Each builds a
 * parameter map and passes it to RequestEngine.requestByPost with module "car" and an endpoint
 * name, so results reach the caller through ApiCallback. Methods that take a token share one
 * fallback. An empty token is replaced by the one stored under "token" in SharedPreferences. If
 * none is stored, the call fails and a token_invalidate broadcast is sent instead of a request.
 * Bad arguments are reported with code -1, and no state is kept between calls.
 */
package com.torsarel.android.ecar.engine;

import android.content.Intent;

import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: CarEngine
 * @Description: 车辆接口
 */
public class CarEngine {

    /**
     * @param qrCodeInfo
     *            二维码
     */
    public static void sweepRentCar(String memberId, String qrCodeInfo, String token, ApiCallback callback) {
        // Token fallback: an empty argument is replaced by the value SPUtils reads for key "token"
        // (default null). When nothing is stored, the caller gets ERROR_CODE_TOKEN_NOT_EXISTS and
        // the method returns before building any request; the same block repeats in every method
        // below that takes a token.
        if (StringUtils.isNullOrEmpty(token)) {
            String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
            if (tk == null) {
                callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
                Intent intent = new Intent();
                // An Android broadcast only reaches receivers registered for this exact action
                // string, so it must stay identical to the action used wherever the invalid-token
                // case is handled.
                intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
                ContextHelper.getContext().sendBroadcast(intent);
                return;
            } else {
                token = tk;
            }
        }

        // Unlike the other methods, nothing here is mandatory: each value is added only when
        // non-empty, so a missing memberId or qrCodeInfo still sends a request, just without that
        // key.
        Map<String, String> parames = new HashMap<String, String>();
        if (!StringUtils.isNullOrEmpty(memberId)) {
            parames.put("memberId", memberId);
        }
        if (!StringUtils.isNullOrEmpty(qrCodeInfo)) {
            parames.put("qrCodeInfo", qrCodeInfo);
        }

        // A stored token that is an empty string passes the null check above and lands here, so
        // this guard keeps it out of the map.
        if (!StringUtils.isNullOrEmpty(token)) {
            parames.put("token", token);
        }

        RequestEngine.requestByPost(parames, "car", "get.json", callback);
    }

    public static void orderCar(String memberId, String siteId, String token, ApiCallback callback) {
        if (StringUtils.isNullOrEmpty(token)) {
            String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
            if (tk == null) {
                callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
                Intent intent = new Intent();
                intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
                ContextHelper.getContext().sendBroadcast(intent);
                return;
            } else {
                token = tk;
            }
        }

        Map<String, String> parames = new HashMap<String, String>();
        // All three values are required; if any is empty the caller gets -1 and no request is
        // sent, which includes a stored token that was an empty string.
        if (!StringUtils.isNullOrEmpty(memberId) && !StringUtils.isNullOrEmpty(siteId)
                && !StringUtils.isNullOrEmpty(token)) {
            parames.put("memberId", memberId);
            parames.put("siteId", siteId);
            parames.put("token", token);
        } else {
            callback.onFailed(-1, "请求参数错误");
            return;
        }
        RequestEngine.requestByPost(parames, "car", "reservation.json", callback);
    }

    /**
     * No token is used here; only memberId is checked and sent to borrowInfo.json.
     */
    public static void requestRentInfo(String memberId, ApiCallback callback) {
        if (StringUtils.isNullOrEmpty(memberId)) {
            callback.onFailed(-1, "请求参数不正确");

        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("memberId", memberId);

            RequestEngine.requestByPost(params, "car", "borrowInfo.json", callback);
        }

    }

    public static void requestAppointmentInfo(String memberId, String token, ApiCallback callback) {
        if (StringUtils.isNullOrEmpty(token)) {
            String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
            if (tk == null) {
                callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
                Intent intent = new Intent();
                intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
                ContextHelper.getContext().sendBroadcast(intent);
                return;
            } else {
                token = tk;
            }
        }
        // The token is checked again because a stored token can be non-null yet empty, which the
        // fallback above lets through.
        if (StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(token)) {
            callback.onFailed(-1, "请求参数不正确");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("memberId", memberId);
            params.put("token", token);
            RequestEngine.requestByPost(params, "car", "reservationInfo.json", callback);
        }
    }

    /**
     * Sends carNumber and token to unlockCar.json; validation and error codes match findCar.
     */
    public static void unlockCar(String carNumber, String token, ApiCallback callback) {
        if (StringUtils.isNullOrEmpty(token)) {
            String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
            if (tk == null) {
                callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
                Intent intent = new Intent();
                intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
                ContextHelper.getContext().sendBroadcast(intent);
                return;
            } else {
                token = tk;
            }
        }
        if (StringUtils.isNullOrEmpty(carNumber) || StringUtils.isNullOrEmpty(token)) {
            callback.onFailed(-1, "请求参数不正确");
        } else {
            Logger.d("carNumber:" + carNumber);
            Map<String, String> params = new HashMap<String, String>();
            params.put("carNumber", carNumber);
            params.put("token", token);
            RequestEngine.requestByPost(params, "car", "unlockCar.json", callback);
        }
    }

    /**
     * Same shape as unlockCar, differing only in the endpoint findCar.json.
     */
    public static void findCar(String carNumber, String token, ApiCallback callback) {
        if (StringUtils.isNullOrEmpty(token)) {
            String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
            if (tk == null) {
                callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
                Intent intent = new Intent();
                intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
                ContextHelper.getContext().sendBroadcast(intent);
                return;
            } else {
                token = tk;
            }
        }
        if (StringUtils.isNullOrEmpty(carNumber) || StringUtils.isNullOrEmpty(token)) {
            callback.onFailed(-1, "请求参数不正确");
        } else {
            Logger.d("carNumber:" + carNumber);
            Map<String, String> params = new HashMap<String, String>();
            params.put("carNumber", carNumber);
            params.put("token", token);
            RequestEngine.requestByPost(params, "car", "findCar.json", callback);
        }
    }

    /**
     * Cancels the reservation made by orderCar, keyed by memberId rather than siteId, via
     * reservationCancel.json.
     */
    public static void cancleOrder(String memberId, String token, ApiCallback callback) {
        if (StringUtils.isNullOrEmpty(token)) {
            String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
            if (tk == null) {
                callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
                Intent intent = new Intent();
                intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
                ContextHelper.getContext().sendBroadcast(intent);
                return;
            } else {
                token = tk;
            }
        }
        if (StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(token)) {
            callback.onFailed(-1, "请求参数不正确");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("memberId", memberId);
            params.put("token", token);
            RequestEngine.requestByPost(params, "car", "reservationCancel.json", callback);
        }
    }

}
