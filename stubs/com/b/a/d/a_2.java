// Stand-in for Glide's DecodeFormat under the name the app calls (a_2).
package com.b.a.d;

public enum a_2 {
    PREFER_ARGB_8888
}
