package com.lordara.base.nhttp.base;

import com.lordara.base.nhttp.codec.CipherJson;

/**
 * POST base. The method code 1 is Volley's Request.Method.POST.
 */
public abstract class PostRequest extends BaseRequest {

    @Override
    public int method() {
        return 1;
    }

    @Override
    public byte[] postContent() {
        // Stays an empty array when there is no post object or when encoding throws. V2 sends
        // encrypted bytes; other types send plain JSON.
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
