/*
 * Converts between protobuf Struct/Value trees and org.json objects, and builds a few SDK
 * payloads: an ack message, frame-result JSON, parameter JSON and rectangle arrays. The object
 * keeps no state, so calls need no order. JSON-to-proto conversion starts at jsonStringToStruct,
 * which picks a Value builder by each entry's runtime type and recurses through jsonToValue and
 * jsonArrayToValue. Proto-to-JSON conversion runs the other way, with structToJson and
 * listValueToJson calling each other on every nested struct or list.
 */
package com.jallelor.sdk.json

import android.content.Context
import android.graphics.RectF
import com.google.protobuf.ListValue
import com.google.protobuf.NullValue
import com.google.protobuf.Struct
import com.google.protobuf.Value
import com.jallelor.sdk.capture.FrameResult
import com.jallelor.sdk.core.SdkConfig
import com.jallelor.sdk.network.model.proto.AckMessageOuterClass
import com.jallelor.sdk.new_.ParamsProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ProtoJsonConverter {

    /**
     * 构建 ack message，其 payload 为 {"received": receivedAt}。
     */
    @JvmStatic
    fun buildAckMessage(receivedAt: Long, seqNumber: Int): AckMessageOuterClass.AckMessage {
        // Struct numbers are doubles, so the Long timestamp is widened. Values above 2^53 can lose
        // low digits, while a millisecond time such as 1700000000000 stays exact.
        val struct = Struct.newBuilder()
            .putFields("received", Value.newBuilder().setNumberValue(receivedAt.toDouble()).build())
            .build()
        val value = Value.newBuilder().setStructValue(struct).build()

        val ack = AckMessageOuterClass.AckMessage.newBuilder()
            .setSequenceNumber(seqNumber)
            .setPayload(value)
            .build()

        return ack
    }

    @JvmStatic
    fun sourceToJson(source: FrameResult): JSONObject {
        val result = JSONObject()
        // The empty object is filled in place by ReportWriter, and that same instance is returned.
        ReportWriter.writeFrameResult(result, source)

        return result
    }

    /**
     * 构建参数 JSON 对象。
     */
    @JvmStatic
    fun buildParamsJson(context: Context, token: String, config: SdkConfig): JSONObject {
        val base = ParamsProvider.getParamsAsMap(context, token, config)
        // The `!!` throws NullPointerException when the provider returns a null map.
        return JSONObject(base!!)
    }

    /**
     * 将 [Struct] 转换为 [JSONObject]。
     */
    @JvmStatic
    fun structToJson(struct: Struct): JSONObject {
        val result = JSONObject()
        val fieldsMap = struct.fieldsMap
        val it = fieldsMap.entries.iterator()
        while (it.hasNext()) {
            val next = it.next()
            // Unset and explicit-null kinds both write JSONObject.NULL, so the key is still
            // present in the output rather than dropped.
            when (next.value.kindCase) {
                Value.KindCase.KIND_NOT_SET -> result.put(next.key, JSONObject.NULL)
                Value.KindCase.NULL_VALUE -> result.put(next.key, JSONObject.NULL)
                // JSONObject.put rejects NaN and infinite doubles with JSONException, so such a
                // number aborts the whole conversion.
                Value.KindCase.NUMBER_VALUE -> result.put(next.key, next.value.numberValue)
                Value.KindCase.STRING_VALUE -> result.put(next.key, next.value.stringValue)
                Value.KindCase.BOOL_VALUE -> result.put(next.key, next.value.boolValue)
                Value.KindCase.STRUCT_VALUE -> result.put(next.key, structToJson(next.value.structValue))
                Value.KindCase.LIST_VALUE -> result.put(next.key, listValueToJson(next.value.listValue))
                else -> {}
            }
        }
        return result
    }

    /**
     * 将 JSON 字符串转换为 Struct protobuf
     */
    @JvmStatic
    fun jsonStringToStruct(str: String): Struct {
        val builder = Struct.newBuilder()
        // Malformed text, or text whose top level is not an object, throws JSONException here
        // before any field is built.
        val obj = JSONObject(str)

        val it = obj.keys()
        while (it.hasNext()) {
            val key = it.next()
            // org.json yields Integer, Long or Double for numbers; all of them reach the Number
            // branch and become doubles.
            val o = obj.get(key)
            if (o is Number) {
                builder.putFields(key, numberToValue(o))
            } else if (o is Boolean) {
                builder.putFields(key, booleanToValue(o))
            } else if (o is String) {
                builder.putFields(key, stringToValue(o))
            } else if (o is JSONObject) {
                builder.putFields(key, jsonToValue(o))
            } else if (o is JSONArray) {
                builder.putFields(key, jsonArrayToValue(o))
            } else if (o == JSONObject.NULL) {
                builder.putFields(key, nullValue())
            }
        }

        return builder.build()
    }

    /**
     * 将 [ListValue] 转换为 [JSONArray]。
     * 每个元素都按其自身的类型进行转换。
     */
    @JvmStatic
    private fun listValueToJson(listValue: ListValue): JSONArray {
        val result = JSONArray()
        val it = listValue.valuesList.iterator()
        while (it.hasNext()) {
            val value = it.next()
            // The switch is on each element's own kind, so every element is read with the getter
            // that matches it.
            when (value.kindCase) {
                Value.KindCase.KIND_NOT_SET -> result.put(JSONObject.NULL)
                Value.KindCase.NULL_VALUE -> result.put(JSONObject.NULL)
                // Each element is appended at the next index, so the array keeps the list's order.
                Value.KindCase.NUMBER_VALUE -> result.put(value.numberValue)
                Value.KindCase.STRING_VALUE -> result.put(value.stringValue)
                Value.KindCase.BOOL_VALUE -> result.put(value.boolValue)
                Value.KindCase.STRUCT_VALUE -> result.put(structToJson(value.structValue))
                Value.KindCase.LIST_VALUE -> result.put(listValueToJson(value.listValue))
                else -> {}
            }
        }
        return result
    }

    /**
     * 将 [RectF] 转换为 [JSONArray]：left, top, width, height。
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun rectToJsonArray(rect: RectF): JSONArray {
        // Width and height are derived from the edges. For example, RectF(10, 20, 50, 80) gives
        // [10.0, 20.0, 40.0, 60.0].
        val result = JSONArray()
        result.put(rect.left.toDouble())
        result.put(rect.top.toDouble())
        result.put(rect.width().toDouble())
        result.put(rect.height().toDouble())
        return result
    }

    @JvmStatic
    private fun booleanToValue(boolean: Boolean): Value {
        return Value.newBuilder().setBoolValue(boolean).build()
    }

    @JvmStatic
    private fun numberToValue(number: Number): Value {
        // Any Number subtype is widened to double. A Long such as 9007199254740993 comes back as
        // 9007199254740992.
        return Value.newBuilder().setNumberValue(number.toDouble()).build()
    }

    @JvmStatic
    private fun stringToValue(str: String): Value {
        return Value.newBuilder().setStringValue(str).build()
    }

    @JvmStatic
    private fun nullValue(): Value {
        return Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build()
    }

    /**
     * 将 [JSONArray] 转换为 list 类型的 [Value]；JSON null 之外的未知元素会被跳过。
     */
    private fun jsonArrayToValue(array: JSONArray): Value {
        val collection = ArrayList<Value>()
        val len = array.length()
        // Skipped elements shift the remaining ones down. For example, an input of length 3 with
        // one unknown item yields a list of 2.
        for (i in 0 until len) {
            val item = array.get(i)
            val value: Value? = if (item is Number) {
                numberToValue(item)
            } else if (item is Boolean) {
                booleanToValue(item)
            } else if (item is String) {
                stringToValue(item)
            } else if (item is JSONObject) {
                jsonToValue(item)
            } else if (item is JSONArray) {
                jsonArrayToValue(item)
            } else if (item != JSONObject.NULL) {
                null
            } else {
                nullValue()
            }
            if (value != null) {
                collection.add(value)
            }
        }
        // addAllValues keeps insertion order, so kept elements stay in their original relative
        // order.
        return Value.newBuilder().setListValue(ListValue.newBuilder().addAllValues(collection)).build()
    }

    @JvmStatic
    private fun jsonToValue(jsonObject: JSONObject): Value {
        // The nested object is printed back to a string and parsed again by jsonStringToStruct.
        // Each nesting level is therefore serialized once more, and parse errors surface from that
        // inner call.
        return Value.newBuilder().setStructValue(jsonStringToStruct(jsonObject.toString())).build()
    }
}
