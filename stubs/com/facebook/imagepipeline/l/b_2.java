// Stand-in for the image library's request builder (a name that no registry serves): the request
// that a() builds is the image's URI, "res:///<id>" for a resource.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(int resourceId) {
        return new b_2(Uri.parse("res:///" + resourceId));
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public Uri a() {
        return uri;
    }
}
