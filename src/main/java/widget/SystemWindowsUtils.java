package widget;

import android.graphics.Rect;
import android.view.View;
import androidx.appcompat.widget.ViewUtils;
import java.lang.reflect.Method;

/** How a view fits the system windows: before API 29 through a hidden method, looked up once by the caller. */
public class SystemWindowsUtils {
    public static boolean methodLookedUp;
    public static Method fitSystemWindowsMethod;

    public static class Api29 {
        /** Narrows inoutInsets to what the view leaves to its children, through appcompat's ViewUtils. */
        public static void computeFitSystemWindows(View view, Rect inoutInsets, Rect outLocalInsets) {
            ViewUtils.computeFitSystemWindows(view, inoutInsets, outLocalInsets);
        }
    }
}
