// Stand-in for the image library's controller builder (a name that no registry serves): c()
// gives the built controller, which holds the image's URI.
package com.facebook.drawee.a.a;

import android.net.Uri;

public class c_2 {
    public Uri uri;
    public boolean flag;
    public c_2 oldController;

    public c_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    public c_2 a(boolean flag) {
        this.flag = flag;
        return this;
    }

    public c_2 a(c_2 oldController) {
        this.oldController = oldController;
        return this;
    }

    public c_2 c() {
        return this;
    }
}
