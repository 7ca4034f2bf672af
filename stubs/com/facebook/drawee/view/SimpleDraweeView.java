// Stand-in for the image library's view (a name that no registry serves; the library's image
// pipeline is a renderer and isn't rebuilt): shows its controller's image, a resource ("res"
// URI) by its id, any other URI with setImageURI.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 controller) {
        this.controller = controller;
        Uri uri = controller.uri;
        if ("res".equals(uri.getScheme()))
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        else
            setImageURI(uri);
    }
}
