/*
 * Turns protobuf messages into JSONObjects, mainly for debug log lines. toJson walks a message's
 * fields through fieldsToJson, which converts each value with fieldValueToJson. Repeated fields go
 * through listToJson, and nested messages recurse back into toJson. Any-wrapped payloads are first
 * unpacked by resolving their type name against a fixed list of package prefixes. Conversion
 * errors become placeholder strings, skipped keys or empty objects rather than exceptions.
 */
package io.bidmachine;

import com.explorestack.protobuf.ByteString;
import com.explorestack.protobuf.Descriptors;
import com.explorestack.protobuf.MessageOrBuilder;
import com.explorestack.protobuf.TextFormat;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class MessageJsonConverter {

    /**
     * Tried in order by anyToJson; the first prefix whose class loads and unpacks the payload
     * wins.
     */
    public static final String[] PACKAGE_PREFIXES = new String[]{
            "io.bidmachine",
            "com.explorestack"
    };

    public static void log(String message, MessageOrBuilder messageOrBuilder) {
        if (messageOrBuilder != null) {
            // Formatting is deferred into a lambda handed to the logger instead of being done
            // here, and a null message logs nothing.
            io.bidmachine.core.Logger.debug(() -> formatMessage(message, messageOrBuilder));
        }
    }

    public static JSONObject toJson(MessageOrBuilder messageOrBuilder) {
        if (messageOrBuilder instanceof com.explorestack.protobuf.Any) {
            return anyToJson((com.explorestack.protobuf.Any) messageOrBuilder);
        } else {
            return fieldsToJson(messageOrBuilder.getAllFields());
        }
    }

    public static JSONObject anyToJson(com.explorestack.protobuf.Any any) {
        // Only the part after the last slash is used, e.g. "type.googleapis.com/x.y.Foo" gives
        // "x.y.Foo".
        String[] typeUrlSplit = any.getTypeUrl().split("/");
        String shortName = typeUrlSplit[typeUrlSplit.length - 1];
        for (String typePrefix : PACKAGE_PREFIXES) {
            try {
                // Cuts at the first dot and keeps it, so "x.y.Foo" becomes ".y.Foo" and the first
                // prefix yields "io.bidmachine.y.Foo"; a name with no dot makes substring throw
                // for every prefix.
                String trimmedName = shortName.substring(shortName.indexOf("."));
                Class<? extends com.explorestack.protobuf.Message> messageType =
                        (Class<? extends com.explorestack.protobuf.Message>) Class.forName(typePrefix + trimmedName);
                com.explorestack.protobuf.Message message = any.unpack(messageType);
                return toJson(message);
            } catch (Exception ignore) {
                //can't find required class - check next prefix
            }
        }
        // Reached when no prefix gives a class that loads and unpacks, so the payload logs as {}.
        return new JSONObject();
    }

    /**
     * Keys are the descriptors' proto field names; a value that JSONObject rejects is left out
     * rather than aborting the object.
     */
    public static JSONObject fieldsToJson(Map<Descriptors.FieldDescriptor, Object> fieldsMap) {
        JSONObject object = new JSONObject();

        for (Map.Entry<Descriptors.FieldDescriptor, Object> entry : fieldsMap.entrySet()) {
            Descriptors.FieldDescriptor fieldDescriptor = entry.getKey();
            String fieldName = fieldDescriptor.getName();
            Object fieldValue = fieldValueToJson(fieldDescriptor, entry.getValue());

            putToJson(object, fieldName, fieldValue);
        }

        return object;
    }

    public static String formatMessage(
            String message,
            MessageOrBuilder messageOrBuilder) {
        return String.format("[%s] %s",
                message,
                toJson(messageOrBuilder));
    }

    public static Object fieldValueToJson(
            Descriptors.FieldDescriptor fieldDescriptor,
            Object value) {
        try {
            // The List check matters because listToJson calls back with the same repeated
            // descriptor for each element; elements are not Lists, so they fall through to the
            // scalar switch instead of looping.
            if (fieldDescriptor.isRepeated() && value instanceof List) {
                return listToJson(fieldDescriptor, (List<?>) value);
            }
            switch (fieldDescriptor.getJavaType()) {
                case INT:
                case LONG:
                case FLOAT:
                case DOUBLE:
                case BOOLEAN:
                case STRING:
                    return value;
                case BYTE_STRING:
                    return bytesToString(value);
                case ENUM:
                    // Enum values arrive as descriptors, so the enum constant's name is written
                    // rather than its number.
                    return ((Descriptors.GenericDescriptor) value).getName();
                case MESSAGE:
                    return toJson((MessageOrBuilder) value);
                default:
                    return "Unsupported type";
            }
        } catch (Throwable error) {
            // A failure such as a cast mismatch becomes this string, so one bad field doesn't
            // abort the whole object.
            return "Parsing error";
        }
    }

    public static JSONArray listToJson(
            Descriptors.FieldDescriptor fieldDescriptor,
            List<?> value) {
        JSONArray array = new JSONArray();
        for (Object item : value) {
            addToJsonArray(array, fieldValueToJson(fieldDescriptor, item));
        }
        return array;
    }

    /**
     * A ByteString is escaped directly; any other value is cast to byte[], and a wrong type throws
     * there, which fieldValueToJson turns into "Parsing error".
     */
    public static String bytesToString(Object value) {
        if (value instanceof ByteString) {
            return TextFormat.escapeBytes((ByteString) value);
        } else {
            return TextFormat.escapeBytes((byte[]) value);
        }
    }

    public static void addToJsonArray(JSONArray array, Object value) {
        array.put(value);
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException; the key is then just omitted.
     */
    public static void putToJson(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignore) {
        }
    }

}
