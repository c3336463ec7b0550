package com.lordara.base.nhttp.base;

/**
 * Protocol of a request: V2 encrypts parameters and responses, PLAIN sends and reads plain JSON.
 */
public enum ReqType {
    V2,
    PLAIN
}
