/*
 * Bases POST requests on the post object. postContent serializes that object as the body,
 * encrypted for V2 and plain JSON otherwise, and returns an empty array when no object is set or
 * encoding throws.
 */
package com.lordara.base.nhttp.base;

import com.android.volley.Request;
import com.lordara.base.nhttp.codec.CipherJson;

/**
 * POST base; the post object is the body.
 */
public abstract class PostRequest extends BaseRequest {

    @Override
    public int method() {
        return Request.Method.POST;
    }

    @Override
    public byte[] postContent() {
        byte[] result = new byte[0];
        try {
            if (getPostObject() != null) {
                ReqType reqType = reqType();
                switch (reqType) {
                    case V2:
                        // 需要将数据加密
                        result = CipherJson.encryptToBytes(getPostObject());
                        break;
                    default:
                        result = CipherJson.toJsonBytes(getPostObject());
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
