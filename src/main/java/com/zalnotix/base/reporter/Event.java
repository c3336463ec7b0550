/*
 * Collects the payload and routing of one event and turns it into bytes or readable text. Values
 * go into an ordered map of EventValue entries unless a JSON object is added, which replaces them
 * all. Alternatively, createEventObject or createActionObject sets a single serialised payload.
 * Once that payload exists, contentBytes, content, rawContent and toString use it instead of the
 * map. The fluent target, host, prefix, postfix and port setters store where EventReporter should
 * send the event, and report hands it to that singleton for asynchronous sending.
 */
package com.zalnotix.base.reporter;

import com.lordara.base.util.ByteUtils;
import com.lordara.base.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * base event
 */
@SuppressWarnings("unused")
public abstract class Event {
    EventObject eventObject = new EventObject();
    ActionObject mActionObject = new ActionObject();
    byte fv;
    short type;
    /**
     * Insertion order matters because contentBytes writes the values in that order.
     */
    LinkedHashMap<String,EventValue> values;
    /**
     * 是否使用JSON Value
     */
    boolean isJsonSet;
    /**
     * When non-null, this single payload replaces the values map in every output method.
     */
    EventValue eventObjectValue;
    private String mLogTag;
    private int mReporterVersion;

    /**
     * CONSTRUCTOR 构造
     *
     * @param formatVersion 数据格式版本号
     * @param type          事件类型
     */
    public Event(byte formatVersion, short type) {
        this.fv = formatVersion;
        this.type = type;
        values = new LinkedHashMap<>();
        isJsonSet = false;
    }

    public Event addValue(Object value) {
        // Keys come from the current count, so adding two values to an empty event gives value_0
        // and value_1.
        return addValue("value_" + values.size(), value);
    }

    public Event addValue(String key, Object value) {
        // A null value is dropped and does not use up a generated key.
        if (value == null) {
            return this;
        }
        //传递的是JSON格式，清空原来的值，并设置isJsonSet
        if (value.getClass() == JSONObject.class) {
            setJson(key == null ? "json" : key, value);
        } else if (!isJsonSet) {
            key = key == null ? "value_" + values.size() : key;
            values.put(key, new EventValue(value));
        }
        return this;
    }

    public Event addValues(LinkedHashMap<String, Object> values) {
        if (values != null) {
            for (String key : values.keySet()) {
                addValue(key, values.get(key));
            }
        }
        return this;
    }

    public Event addValues(Object... others) {
        if (others != null) {
            // Generated keys continue from the current size: with two values stored, three more
            // get value_2, value_3 and value_4. Nulls are skipped, so stored keys can have gaps.
            int start = values.size();
            int end = start + others.length;
            for (int i = start; i < end; i++) {
                addValue("value_" + i, others[i - start]);
            }
        }
        return this;
    }

    public Event addValues(ArrayList<Object> others) {
        if (others != null) {
            addValues(others.toArray());
        }
        return this;
    }

    public Event setValues(LinkedHashMap<String, Object> values) {
        // Clearing the map does not reset isJsonSet, so after a JSON value has been set, plain
        // values stay ignored.
        this.values.clear();
        return addValues(values);
    }

    public Event setValues(Object... others) {
        values.clear();
        return addValues(others);
    }

    public Event setValues(ArrayList<Object> others) {
        if (others != null) {
            setValues(others.toArray());
        }
        return this;
    }

    /**
     * 设置JSON类型的Value，同时会清空Map中的值
     *
     * @param key       key
     * @param jsonValue jsonValue
     */
    private void setJson(String key, Object jsonValue) {
        values.clear();
        values.put(key, new EventValue(jsonValue));
        isJsonSet = true;
    }

    public Event addActionName(String actionName) {
        mActionObject.actionName = actionName;
        return this;
    }

    public Event addActionId(int aid) {
        eventObject.aid = aid;
        return this;
    }

    public Event addExtObj(Object extObject) {
        eventObject.ext = extObject;
        return this;
    }

    public Event addCommonData(Object common) {
        this.eventObject.common = common;
        return this;
    }

    void createEventObject() {
        // The payload is built only when eventObject.isValueSet() is true; otherwise
        // eventObjectValue keeps its earlier state.
        if (eventObject.isValueSet()) {
            eventObjectValue = new EventValue(JsonUtils.toJson(eventObject));
        }
    }

    void createActionObject() {
        if (mActionObject.isValueSet()) {
            // common and ext are cast to HashMap, so here they must be null or HashMap instances;
            // the Action is merged from them and serialised to JSON.
            eventObjectValue = new EventValue(JsonUtils.toJson(mActionObject.getAction((HashMap<String, Object>) eventObject.common, (HashMap<String, Object>) eventObject.ext)));
        }
    }

    private String prefix;
    private String postfix;
    private String host;
    private int port;

    public String getPrefix() {
        return prefix;
    }

    public String getPostfix() {
        return postfix;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Event target(String host, int port) {
        // An explicit host overrides prefix and postfix, so both are cleared; EventReporter builds
        // a host from prefix and postfix only when host is null.
        this.prefix = this.postfix = null;
        this.host = host;
        this.port = port;
        return this;
    }

    public Event prefix(String prefix) {
        this.prefix = prefix;
        // Clearing host lets EventReporter compose the host from prefix and postfix, filling any
        // missing part with its defaults.
        this.host = null;
        return this;
    }

    public Event postfix(String postfix) {
        this.postfix = postfix;
        this.host = null;
        return this;
    }

    public Event port(int port) {
        this.port = port;
        return this;
    }

    public Event host(String host) {
        this.prefix = this.postfix = null;
        this.host = host;
        return this;
    }

    public abstract byte[] getBytes();

    /**
     * Layout: the format version byte, then the type bytes, then either the single payload or each
     * map value in insertion order, each value with its own descriptor.
     */
    public byte[] contentBytes() {
        List<byte[]> contentList = new ArrayList<>();
        contentList.add(new byte[]{fv});
        contentList.add(ByteUtils.toBytes(type));

        if (isNewUDPFormat()) {
            contentList.add(eventObjectValue.getBytes());
        } else {
            for (EventValue value : values.values()) {
                contentList.add(value.getBytes());
            }
        }
        return ByteUtils.concat(contentList);
    }

    /**
     * 返回事件的字符串集合
     *
     * @return event content
     */
    public String content() {
        // Shows the version byte and the first two type bytes as hex in brackets, then each
        // value's content() in parentheses, for logging.
        StringBuilder builder = new StringBuilder();
        byte[] typeBytes = ByteUtils.toBytes(type);
        byte[] bytes = new byte[]{fv, typeBytes[0], typeBytes[1]};
        for (byte byteValue : bytes) {
            builder.append("[").append(String.format("0x%x", byteValue)).append("]");
        }

        if (isNewUDPFormat()) {
            builder.append("(").append(eventObjectValue.content()).append(")");
        } else {
            for (EventValue value : values.values()) {
                builder.append("(").append(value.content()).append(")");
            }
        }
        return builder.toString();
    }

    public String rawContent() {
        // Same as content, except each value is shown as raw hex bytes.
        StringBuilder builder = new StringBuilder();
        byte[] typeBytes = ByteUtils.toBytes(type);
        byte[] bytes = new byte[]{fv, typeBytes[0], typeBytes[1]};
        for (byte byteValue : bytes) {
            builder.append("[").append(String.format("0x%x", byteValue)).append("]");
        }

        if (isNewUDPFormat()) {
            builder.append("(").append(eventObjectValue.rawContent()).append(")");
        } else {
            for (EventValue value : values.values()) {
                builder.append("(").append(value.rawContent()).append(")");
            }
        }

        return builder.toString();
    }
    private boolean isNewUDPFormat() {
        return eventObjectValue != null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (isNewUDPFormat()) {
            builder.append(eventObjectValue.toString());
        } else {
            for (String key : values.keySet()) {
                builder.append("[").append(key).append(" : ").append(values.get(key)).append("]");
            }
        }
        return builder.toString();
    }

    /**
     * Sets an explicit host and port and clears prefix and postfix before queueing the event.
     */
    public void report(String host, int port) {
        target(host, port);
        report();
    }

    public void report() {
        EventReporter.INSTANCE.report(this);
    }

    public String getLogTag() {
        return mLogTag;
    }

    public Event setLogTag(String logTag) {
        mLogTag = logTag;
        return this;
    }

    /**
     * On the UDP path, version 3 sends the action payload and also tracks it; any other version
     * builds the event object payload.
     */
    public Event setReporterVersion(int reporterVersion) {
        mReporterVersion = reporterVersion;
        return this;
    }

    public int getReporterVersion() {
        return mReporterVersion;
    }
}
