// Stand-in for Glide under the name the app calls (g_2 = Glide): hands each call on to Glide 3.7.0.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.d.d.a.q;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

@SuppressWarnings({"rawtypes", "unchecked"})
public class g_2 {
    private final RequestManager manager;
    private GenericRequestBuilder request;

    private g_2(RequestManager manager) {
        this.manager = manager;
    }

    public static g_2 a(Context context) {
        return new g_2(Glide.with(context));
    }

    public g_2 a(String url) {
        request = manager.load(url);
        return this;
    }

    public g_2 h() {
        request = ((DrawableTypeRequest) request).asBitmap();
        return this;
    }

    public g_2 b(q decoder) {
        request = ((BitmapRequestBuilder) request).imageDecoder(decoder);
        return this;
    }

    public g_2 a(int width, int height) {
        request = request.override(width, height);
        return this;
    }

    public g_2 b() {
        if (request instanceof BitmapRequestBuilder) {
            request = ((BitmapRequestBuilder) request).centerCrop();
        } else {
            request = ((DrawableRequestBuilder) request).centerCrop();
        }
        return this;
    }

    public g_2 a(int placeholder) {
        request = request.placeholder(placeholder);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
