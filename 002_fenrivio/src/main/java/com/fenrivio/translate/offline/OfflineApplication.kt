/*
 * Lets an app redirect its no-backup files directory. It returns the directory from
 * CustomOfflineDirCase when that gives one, and otherwise falls back to the platform default.
 */
package com.fenrivio.translate.offline

import android.app.Application
import com.fenrivio.translate.offline.cases.CustomOfflineDirCase
import java.io.File

/**
 * 如果想要自定义模型保存的地址,请实现此类,该类一旦实现时,请在AndroidManifest.xml 做以下声明
 * <application
 *  android:name=".OfflineApplication"
 *  </application>
 *
 *  并重写 getNoBackupFilesDir() 返回将要保存的地址
 *
 */
abstract class OfflineApplication : Application() {

    private val customDirCase by lazy { CustomOfflineDirCase() }

    override fun getNoBackupFilesDir(): File {
        return customDirCase.getNoBackupFilesDir() ?: super.getNoBackupFilesDir()
    }
}
