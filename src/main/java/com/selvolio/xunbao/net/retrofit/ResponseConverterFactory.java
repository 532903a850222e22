/*
 * Retrofit converter factory for response bodies only. Each body is read into a JsonObject, its
 * data member is removed unless code is 200, and the result is then mapped to the type Retrofit
 * asked for.
 */
package com.selvolio.xunbao.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads {"code","msg","data"} replies. The data of a failed reply is dropped unread, since it may
 * not have the shape of a successful one.
 */
public class ResponseConverterFactory extends Converter.Factory {

    private static final int SUCCESS_CODE = 200;

    private final Gson gson;

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    JsonObject json = gson.fromJson(body.charStream(), JsonObject.class);
                    JsonElement code = json.get("code");
                    // A missing code counts as a failure. Example:
                    // {"code":500,"msg":"x","data":"oops"} read as HttpResult<User> loses data, so
                    // the caller gets code 500 and msg instead of a parse error.
                    if (code == null || code.getAsInt() != SUCCESS_CODE) {
                        json.remove("data");
                    }
                    return gson.fromJson(json, type);
                } finally {
                    // Closed even when parsing throws.
                    body.close();
                }
            }
        };
    }
}
