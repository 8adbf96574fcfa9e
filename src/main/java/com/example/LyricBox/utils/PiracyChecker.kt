/*
 * Reports whether the running package name differs from the expected constant, and which names
 * from a fixed list of packages are installed. isPirated is true when either holds.
 */
package com.example.LyricBox.utils

import android.content.Context
import android.content.pm.PackageManager

/** 安装检查的结果：包名被改过，或设备上装有破解/补丁工具。 */
data class PiracyCheckResult(
    val packageNameMismatch: Boolean,
    val crackToolsFound: List<String>
) {
    fun isPirated(): Boolean = packageNameMismatch || crackToolsFound.isNotEmpty()
}

object PiracyChecker {
    private const val PACKAGE_NAME = "com.example.LyricBox"

    private val CRACK_TOOLS = listOf(
        "com.chelpus.lackypatch",
        "com.dimonvideo.luckypatcher",
        "com.forpda.lp",
        "com.android.vending.billing.InAppBillingService.LUCK",
        "com.android.vending.billing.InAppBillingService.LOCK",
        "com.android.vending.billing.InAppBillingService.CLON",
        "uret.jasi2169.patcher",
        "zone.jasi2169.uretpatcher",
        "org.creeplays.hack",
        "cc.madkite.freedom",
        "com.allinone.free",
        "apps.zhasik007.hack",
        "bin.mt.plus"
    )

    fun checkAll(context: Context): PiracyCheckResult {
        val packageManager = context.packageManager
        // Probes each name with getPackageInfo, which throws NameNotFoundException for a package
        // the app cannot see; only the names that resolve are kept.
        val installed = CRACK_TOOLS.filter { name ->
            try {
                packageManager.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        // Compares against context.packageName, so a build repackaged under another application id
        // reports a mismatch.
        return PiracyCheckResult(context.packageName != PACKAGE_NAME, installed)
    }
}
