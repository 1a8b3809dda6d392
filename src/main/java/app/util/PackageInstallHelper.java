/*
 * Sets a package installer session's parameters so that the install does not require user action.
 */
package app.util;

import android.content.pm.PackageInstaller;

public abstract class PackageInstallHelper {

    public static void setUserActionNotRequired(PackageInstaller.SessionParams params) {
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
