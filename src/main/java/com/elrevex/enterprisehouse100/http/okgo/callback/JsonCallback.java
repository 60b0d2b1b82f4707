/*
 * Base for the callbacks that Request.execute enqueues. It parses the answer into the type given,
 * or else the type argument found on the subclass, and hands a Response to onSuccess or onError on
 * the main thread. onFinish runs after either one. A failure is an IOException, a non-2xx status,
 * a parse error, or a ResultResponse whose code differs from SUCCESS_CODE. The only state shared
 * between the network thread and the UI is the dialog that showLoading may open and deliver
 * dismisses.
 */
package com.elrevex.enterprisehouse100.http.okgo.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrevex.enterprisehouse100.app.AppConstants;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

/**
 * Parses the answer into T (the subclass's type argument, or the Type given) and reports it on
 * the main thread: onSuccess, or onError for a failed call and for a ResultResponse whose code is
 * not SUCCESS_CODE (then code() is the HTTP code, body() the envelope, the exception its msg).
 * A non-empty loading text is shown in a progress dialog while the call runs.
 */
public abstract class JsonCallback<T> implements Callback {
    private final Context context;
    private final Type type;
    private final String loadingText;
    /**
     * OkHttp calls back on its own threads, so every result is posted to the main looper before
     * any view is touched.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private ProgressDialog loading;

    public JsonCallback(Context context) {
        this(context, null, "");
    }

    public JsonCallback(Context context, String loadingText) {
        this(context, null, loadingText);
    }

    public JsonCallback(Context context, Type type, String loadingText) {
        this.context = context;
        // An explicit type wins; otherwise it is resolved once here, so an anonymous
        // JsonCallback<ResultResponse<JDOrder>> parses into ResultResponse<JDOrder>.
        this.type = type != null ? type : typeArgument();
        this.loadingText = loadingText;
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    public void showLoading() {
        // The dialog needs a non-empty text and an Activity that is not finishing; the screens
        // here pass an empty text, so they show none.
        if (!TextUtils.isEmpty(loadingText) && context instanceof Activity && !((Activity) context).isFinishing()) {
            loading = ProgressDialog.show(context, null, loadingText);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // No answer arrived, so the code is -1 and the body null.
        deliver(new Response<T>(-1, null, e));
    }

    @Override
    public void onResponse(Call call, okhttp3.Response raw) {
        T body = null;
        Throwable error = null;
        try (ResponseBody content = raw.body()) {
            // A non-2xx status becomes an error before parsing, so the body stays null.
            if (!raw.isSuccessful()) throw new IllegalStateException("HTTP " + raw.code());
            body = JsonUtil.fromJson(content.string(), type);
            // The envelope stays as the body even when its code fails, so onError can read it; its
            // msg becomes the exception message.
            if (body instanceof ResultResponse && !AppConstants.SUCCESS_CODE.equals(((ResultResponse<?>) body).code)) {
                error = new IllegalStateException(((ResultResponse<?>) body).getMessage());
            }
        } catch (Exception e) {
            error = e;
        }
        deliver(new Response<>(raw.code(), body, error));
    }

    private void deliver(Response<T> response) {
        main.post(() -> {
            // The dialog is closed before either callback runs.
            if (loading != null && loading.isShowing()) loading.dismiss();
            if (response.getException() == null) onSuccess(response);
            else onError(response);
            onFinish();
        });
    }

    private Type typeArgument() {
        // Walks up from the runtime class to the one that extends JsonCallback directly; a raw
        // subclass ends the loop and yields Object.class.
        for (Class<?> c = getClass(); c != JsonCallback.class; c = c.getSuperclass()) {
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType && ((ParameterizedType) parent).getRawType() == JsonCallback.class) {
                return ((ParameterizedType) parent).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
