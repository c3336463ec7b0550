package com.lordara.base.nhttp.base;

/**
 * GET whose parameter object travels in the query, encrypted as "e" for V2.
 */
public abstract class ParamRequest extends BaseHttpRequest {
}
