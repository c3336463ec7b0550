/*
 * Turns the raw body of an HttpResult into its data field. That field becomes the body string
 * itself, an instance of the requested class, or a VolleyError explaining the failure; the
 * result's ReqType picks decrypting or plain JSON parsing.
 */
package com.lordara.base.nhttp.parse;

import com.android.volley.VolleyError;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.nhttp.base.ReqType;
import com.lordara.base.nhttp.codec.CipherJson;
import com.lordara.base.nhttp.response.HttpResult;
import com.lordara.base.util.StringUtils;

public class ResponseParser {

	public static void parseResponse(HttpResult result, Class<?> clazz) {
		Object data = result.getData();
		// A VolleyError already stored upstream is kept and the body is not parsed.
		if (data != null && data instanceof VolleyError) {
			return;
		}
		String content = result.getBody();
		Logger.debug("RespParser", "response content ：" + content);

		if (clazz == null || String.class.equals(clazz)) {
			result.setData(content);
		} else {
			if (StringUtils.isEmpty(content)) {
				result.setData(new VolleyError("RespParser error : You want to get an instance of "
						+ clazz.getSimpleName() + ", but the response content is empty."));
			} else {
				ReqType type = result.getReqType();
				Logger.debug("RespParser", "parse thread = " + Thread.currentThread().getId());
				Exception exception = null;
				try {
					switch (type) {
						case V2:
							// 加密数据，进行解密并反序列化
							data = CipherJson.decrypt(content, clazz);
							break;
						default:
							data = CipherJson.fromJson(content, clazz);
							break;
					}
				} catch (Exception e) {
					exception = e;
				} finally {
					// data starts as the result's earlier value, so only a null there produces an
					// error. Any caught exception, such as a cipher failure or a null ReqType
					// reaching the switch, is attached as the cause.
					if (data == null) {
						String errMsg = "RespParser error : '" + content.trim() + "' cannot be" +
								" decrypt to an instance of " + clazz.getSimpleName();
						data = exception == null ? new VolleyError(errMsg) : new VolleyError(errMsg, exception);
					}
					result.setData(data);
				}
			}
		}
	}

}
