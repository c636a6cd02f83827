/*
 * Creates a Retrofit RestService for the endpoint held in the string resource "endpoint". Its
 * converter reads every response body into a String in UTF-8 and turns request bodies into text
 * with String.valueOf, so parsing the JSON is left to each caller.
 */
package goko.general;

import android.content.Context;

import goko.ws2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Builds the RestService against the store's endpoint (the string resource "endpoint"). Answers
 * reach each Callback&lt;String&gt; as the raw body, which the caller parses.
 */
public final class RestClient {
    private RestClient() {
    }

    /**
     * A new adapter and service are built on every call; callers do not share one.
     */
    public static RestService create(Context context) {
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.endpoint))
                .setConverter(new RawConverter())
                .build()
                .create(RestService.class);
    }

    static class RawConverter implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try (InputStream in = body.in()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body 4096 bytes at a time until read returns -1 at its end.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } catch (IOException e) {
                // Retrofit turns this into a failure, so the caller's failure callback runs.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Any object is sent as the text of its String.valueOf.
            return new TypedString(String.valueOf(object));
        }
    }
}
