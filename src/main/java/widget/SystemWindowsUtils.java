package widget;

import android.graphics.Rect;
import android.view.View;
import androidx.appcompat.widget.ViewUtils;
import java.lang.reflect.Method;

/** Fits system insets to a view; before API 29 the hidden method is looked up once and kept here. */
public final class SystemWindowsUtils {
    public static boolean methodLookedUp;
    public static Method fitSystemWindowsMethod;

    public static final class Api29 {
        /** Hands on to appcompat's ViewUtils. */
        public static void computeFitSystemWindows(View view, Rect inoutInsets, Rect outLocalInsets) {
            ViewUtils.computeFitSystemWindows(view, inoutInsets, outLocalInsets);
        }
    }
}
