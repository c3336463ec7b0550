/*
 * Single-method callback that receives one HttpResult per finished request.
 */
package com.lordara.base.nhttp.callback;

import com.lordara.base.nhttp.response.HttpResult;

/**
 * 结果回调
 */
public interface ResultCallback {
    void onResult(HttpResult result);
}
