/*
 * Marker interface; only objects implementing it are accepted as JSON query parameters or bodies.
 */
package com.lordara.base.legacy.http;

public interface RestfulEntity {

}
