/*
 * Checks whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means absent.
 */
package app.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.norvator.tv.norvator.model.common.SpecificOwners

fun isPackageInstalled(context: Context, packageName: String = SpecificOwners.CANAL_PLUS.packageName): Boolean {
    return try {
        val packageManager = context.packageManager
        // API 33 and later use the PackageInfoFlags overload; older versions take the int flag.
        if (Build.VERSION.SDK_INT >= 33) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            packageManager.getPackageInfo(packageName, 0)
        }
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
