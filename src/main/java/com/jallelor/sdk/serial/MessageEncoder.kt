/*
 * Converts between the socket's protobuf frames and the SDK's message types. wrap parses an
 * incoming ServerMessage field by field and maps its type to a Holder, the ack keeping both the
 * frame's own sequence number and the ack_id it answers. readBytes builds a ClientMessage from a
 * Capture and a caller-supplied sequence counter, taking the type name from MessageDecoder and the
 * fields from fieldsOf, and adds raw bytes only for video.
 */
package com.jallelor.sdk.serial

import android.content.Context
import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.Struct
import com.google.protobuf.Value
import com.google.protobuf.WireFormat
import com.jallelor.sdk.capture2.Capture
import com.jallelor.sdk.capture2.Holder
import com.jallelor.sdk.codec2.ByteCodec
import com.jallelor.sdk.json.ProtoJsonConverter
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * The socket's wire format, one protobuf message per frame of the socket:
 *
 *     message ClientMessage { int32 sequence_number = 1; string type = 2;
 *                             google.protobuf.Struct fields = 3; bytes data = 4; }
 *     message ServerMessage { int32 sequence_number = 1; string type = 2;
 *                             google.protobuf.Value payload = 3; }
 *
 * Server types: "result" {passed, reason, request_id}, "abort" {reason}, "rate" {rate} and
 * "ack" {ack_id, data}, where ack_id is the sequence number of the client message it answers.
 */
internal class MessageEncoder(private val context: Context) : ByteCodec {

    override fun wrap(data: ByteArray): Holder {
        val input = CodedInputStream.newInstance(data)
        var sequence = 0
        var type = ""
        var payload = Value.getDefaultInstance()
        // Reads tags until readTag returns 0 at the end of input; fields other than 1 to 3 are
        // skipped rather than failing the parse.
        while (true) {
            val tag = input.readTag()
            if (tag == 0) break
            when (WireFormat.getTagFieldNumber(tag)) {
                1 -> sequence = input.readInt32()
                2 -> type = input.readString()
                // The payload is a length-delimited Value message, so its bytes are parsed on
                // their own; if the field repeats, the last one wins.
                3 -> payload = Value.parseFrom(input.readBytes())
                else -> input.skipField(tag)
            }
        }
        // A payload that is not a struct gives an empty field map, so every lookup below falls
        // back to its default, e.g. a result with no passed field reads as false.
        val fields = payload.structValue.fieldsMap
        return when (type) {
            "result" -> Holder.MixedHolder(
                fields["request_id"]?.numberValue?.toInt() ?: 0,
                fields["passed"]?.boolValue ?: false,
                fields["reason"]?.stringValue ?: "",
            )
            "abort" -> Holder.StringHolder(fields["reason"]?.stringValue ?: "")
            "rate" -> Holder.IntHolder(fields["rate"]?.numberValue?.toInt() ?: 0)
            "ack" -> Holder.ObjectHolder(
                sequence,
                fields["data"] ?: Value.getDefaultInstance(),
                fields["ack_id"]?.numberValue?.toInt() ?: 0,
            )
            else -> Holder.Sentinel
        }
    }

    override fun readBytes(capture: Capture, counter: Int): ByteArray {
        val bytes = ByteArrayOutputStream()
        val output = CodedOutputStream.newInstance(bytes)
        // Fields are written in number order 1 to 4; the struct is built from JSON text, so JSON
        // numbers arrive as protobuf doubles.
        output.writeInt32(1, counter)
        output.writeString(2, MessageDecoder.typeOf(capture))
        output.writeMessage(3, ProtoJsonConverter.jsonStringToStruct(fieldsOf(capture).toString()))
        if (capture is Capture.Video) output.writeBytes(4, ByteString.copyFrom(capture.data))
        // CodedOutputStream buffers its writes, so it must be flushed before the byte stream is
        // read.
        output.flush()
        return bytes.toByteArray()
    }

    private fun fieldsOf(capture: Capture): JSONObject = when (capture) {
        is Capture.ClientStart -> capture.payload
        is Capture.Video -> JSONObject()
            .put("name", capture.name)
            .put("frame_index", capture.frameIndex)
            .put("camera", capture.camera.toString())
            .put("slot", capture.slot)
            .put("codec", capture.codec.mimeType)
            .put("sequence", capture.sequence)
            .put("final", capture.isFinal)
            .put("frame_type", capture.frameType.name)
            .put("timestamp", capture.timestamp ?: JSONObject.NULL)
            .put("session", capture.session ?: JSONObject.NULL)
            .put("crop_rect", capture.cropRect?.let { JSONArray(listOf(it.left, it.top, it.right, it.bottom)) } ?: JSONObject.NULL)
            .put("sensor_samples", JSONArray(capture.sensorSamples.orEmpty().map { it.toString() }))
        is Capture.Sensor -> ProtoJsonConverter.sourceToJson(capture.sample)
        is Capture.Json -> capture.json
        is Capture.Cancel -> JSONObject().put("reason", capture.reason ?: JSONObject.NULL)
        is Capture.ResultAck -> JSONObject().put("time", capture.time).put("request_id", capture.requestId)
    }
}
