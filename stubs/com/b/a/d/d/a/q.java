// Stand-in for Glide's StreamBitmapDecoder under the name the app calls (q).
package com.b.a.d.d.a;

import android.content.Context;

import com.b.a.d.a_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

public class q extends StreamBitmapDecoder {
    public q(Context context, a_2 format) {
        super(context, DecodeFormat.valueOf(format.name()));
    }
}
