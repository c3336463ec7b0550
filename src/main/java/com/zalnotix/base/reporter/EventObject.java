package com.zalnotix.base.reporter;

/**
 * The single-object body of an event: action id, common data and extra object.
 */
class EventObject {
    int aid;
    Object common;
    Object ext;

    /**
     * True once any part is set; the event is then sent as this object instead of keyed values.
     */
    boolean isValueSet() {
        return aid != 0 || common != null || ext != null;
    }
}
