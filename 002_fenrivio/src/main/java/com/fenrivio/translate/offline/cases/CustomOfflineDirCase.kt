/*
 * Returns the parent of the custom module directory only while ML Kit's
 * ModelFileHelper.getModelDirUnsafe appears on the current thread's stack. It returns null at any
 * other time, or when there is no custom directory or parent.
 */
package com.fenrivio.translate.offline.cases

import android.util.Log
import com.fenrivio.translate.OfflineTranslateHelper
import java.io.File

class CustomOfflineDirCase {

    fun getNoBackupFilesDir():File? {
        val customModuleDir = OfflineTranslateHelper.instance.getCustomModuleDir() ?: return null
        val parent = customModuleDir.parentFile ?: return null
        val stackTraceElements = Thread.currentThread().stackTrace
        for (element in stackTraceElements) {
            if (element.className == "com.google.mlkit.common.sdkinternal.model.ModelFileHelper" && element.methodName == "getModelDirUnsafe") {
                Log.e("Sky-","getModelDirUnsafe:${customModuleDir.absolutePath}")
                return parent
            }
        }
       return null
    }
}
