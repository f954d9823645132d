/*
 * Keeps one Boolean flag, true at start, for the whole application process.
 */
package ir.BRARENEX;

import android.app.Application;

public class CuApplication extends Application {
private Boolean IsFirst=true;

public Boolean getIsFirst() {
    return IsFirst;
}

public void setIsFirst(Boolean IsFirst) {
    this.IsFirst = IsFirst;
}
}
