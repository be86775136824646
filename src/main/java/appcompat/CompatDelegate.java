package appcompat;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/** The views and rects of an AppCompat window that its insets listener fits and updates. */
public class CompatDelegate {
    public Context context;
    public ViewGroup contentRoot;
    public View marginView;
    public View guardView;
    public Rect insetsRect;
    public Rect fittedRect;
    public boolean overlayMode;
}
