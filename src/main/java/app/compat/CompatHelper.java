package app.compat;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * This annotation only quiets lint API-level checks and adds no runtime version guard.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class CompatHelper {

    // Has no implementation and always fails
    public void perform() {
        throw null;
    }
}
