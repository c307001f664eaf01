/*
 * OfflineTranslateHelper delegates to this contract. Translation, download and download-status
 * results come back through callbacks, while language tags and model directories are returned
 * directly. destroy releases the implementation.
 */
package com.fenrivio.translate.offline

import android.content.Context
import androidx.annotation.Keep
import java.io.File

@Keep
interface IOfflineTranslate {
    fun translate(context: Context, paramTranslateText: ParamTranslateText, callback: ITranslateCallback?)
    fun downloadMode(paramDownload: ParamDownload, callback: IDownloadCallback?)
    fun allLanguageTags(): List<String>
    fun isDownloadedMode(paramModel: ParamModel, callback: IDownloadStatusCallback?)
    fun setCustomModuleDir(context: Context, file: File?): Boolean
    fun getModuleDir(context: Context, fromCode: String, toCode: String): File?
    fun getCustomModuleDir(): File?
    fun destroy()
}
