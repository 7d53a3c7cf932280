/*
 * Holds one shared Jackson ObjectMapper, configured once in a static initializer, and wraps its
 * serialize and deserialize calls. Failures are logged and turned into an empty string or null
 * instead of being thrown. Callers must check results, because null can mean the input could not
 * be parsed into the requested type.
 */
package ee.valmero.utils;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();
    /**
     * Dates are written and parsed with a zero offset, so the XXX pattern below yields Z rather
     * than a numeric offset.
     */
    private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("GMT+00:00");

    /**
     * This field is public and not final, so any caller can reconfigure or replace the mapper for
     * every user of this class.
     */
    public static ObjectMapper objectMapper;

    static {
        objectMapper = new ObjectMapper();
        // Dates become strings in the format set below instead of epoch milliseconds.
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // JSON fields that the target class lacks are skipped instead of failing the whole parse.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Null fields, empty strings and empty collections are left out of the output.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        dateFormat.setTimeZone(UTC_TIME_ZONE);

        objectMapper.setDateFormat(dateFormat);
    }

    public static <T> String getJson(T value) {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Failed serializing JSON", e);
            // An empty string, not null, signals that serialization failed.
            return "";
        }
    }

    public static <R> R getObject(InputStream in, Class<R> clazz) {
        try {
            return objectMapper.readValue(in, clazz);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Failed deserializing JSON", e);
        } catch (IOException e) {
            Log.e(TAG, "Failed deserializing JSON", e);
        }
        // Reached only after one of the two catch blocks has logged the error.
        return null;
    }

    public static <R> R getObject(String json, Class<R> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Failed deserializing JSON", e);
            return null;
        }
    }

    public static <R> R getObject(String json, TypeReference<R> typeReference) {
        try {
            return objectMapper.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Failed deserializing JSON", e);
            return null;
        }
    }
}
