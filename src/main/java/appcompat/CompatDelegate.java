package appcompat;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/** The views of an AppCompat window that SwitchingFactory fits to the system insets. */
public class CompatDelegate {
    public Context context;
    public ViewGroup contentRoot;
    public View marginView;
    public View guardView;
    public Rect insetsRect;
    public Rect fittedRect;
    public boolean overlayMode;
}
