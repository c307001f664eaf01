/*
 * Drives the offline translation helper from end to end. It fetches the package map, downloads and
 * unpacks zip packages, translates by a V5 model, by fixed translations and by ML Kit, and uses a
 * custom module folder. The helper and the package map are process-wide state, so every test first
 * runs init and waits until the map has been read, and destroys the helper afterwards. Downloads
 * report through listeners whose latches the tests await. Translations, by contrast, are read
 * right after the call returns.
 */
package com.fenrivio.translate

import android.content.Context
import com.fenrivio.tools.SPUtil
import com.fenrivio.tools.getParamsFromUrl
import com.fenrivio.translate.offline.IDownloadCallback
import com.fenrivio.translate.offline.IDownloadStatusCallback
import com.fenrivio.translate.offline.ITranslateCallback
import com.fenrivio.translate.offline.LanguageTagErrorException
import com.fenrivio.translate.offline.OfflineApplication
import com.fenrivio.translate.offline.ParamDownload
import com.fenrivio.translate.offline.ParamModel
import com.fenrivio.translate.offline.ParamTranslateText
import com.fenrivio.translate_v5.TranslateV5Manager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import stubs.servers.StandIns

/**
 * Both are getters, so each use reads the singleton and the map as they are at that moment.
 */
private val helper get() = OfflineTranslateHelper.instance
private val map get() = LanguageModelDownloadHelper.languageModeMap

/** The stand-ins, with the test's packages in their package folder: a V5 one, a plain one, a bad one. */
private fun startServersWithPackages() {
    StandIns.startOnce()
    // The packages folder sits under the stubs.dir system property and is made if absent.
    val packages = File(System.getProperty("stubs.dir"), "packages").apply { mkdirs() }
    val model = File(OfflineJobsTest::class.java.getResource("/v5/config.json")!!.toURI()).parentFile
    // The V5 package holds the model's files at the zip's root without a folder, skipping any .py
    // file. The test below expects them to end up in a v5_en_ru folder.
    zip(File(packages, "v5_en_ru.zip"), model.listFiles()!!.filter { it.extension != "py" }.associate { it.name to it.readBytes() })
    // This package's entries already carry their af_en/ folder, and each file's content is just
    // its own name.
    zip(File(packages, "af_en.zip"), listOf("af_en.json", "a.bin", "b.bin").associate { "af_en/$it" to it.toByteArray() })
    // The single entry's path climbs out of whatever folder it is unpacked into.
    zip(File(packages, "evil_en.zip"), mapOf("../evil.txt" to "x".toByteArray()))
}

private fun zip(file: File, entries: Map<String, ByteArray>) = ZipOutputStream(file.outputStream()).use { out ->
    entries.forEach { (name, bytes) ->
        out.putNextEntry(ZipEntry(name))
        out.write(bytes)
    }
}

/** init as an app calls it, then waits until the map it fetches has been read. */
private fun initAndFetchMap(context: Context) {
    // Removing "ru" first means a map left by an earlier test cannot end the wait early; the loop
    // ends only once init's fetch has put the entry back.
    map.remove("ru")
    helper.init(context, 1)
    val deadline = System.currentTimeMillis() + 20_000
    while (map["ru"]?.contains("v5_en_ru") != true) {
        // Polls every 20 ms and fails with an IllegalStateException after 20 seconds.
        check(System.currentTimeMillis() < deadline) { "the package map was not read" }
        Thread.sleep(20)
    }
}

/**
 * Open so that a test can hook into progress. The list is a CopyOnWriteArrayList because the test
 * thread reads it while downloads report from elsewhere.
 */
private open class Downloads : LanguageModelDownloadHelper.DownloadListener {
    val events = CopyOnWriteArrayList<String>()
    val done = CountDownLatch(1)
    var error: Exception? = null

    override fun onStartDownload(url: String) {
        events += "start"
    }

    override fun onProgressUpdate(percentage: Int, url: String) {
        // Repeated progress reports are folded into one entry, so event lists compare the same
        // however many chunks arrive.
        if (events.last() != "progress") events += "progress"
    }

    override fun onDownloadComplete(url: String) {
        events += "complete"
        // Either completion or an error opens the latch.
        done.countDown()
    }

    override fun onError(e: Exception, url: String) {
        error = e
        events += "error"
        done.countDown()
    }
}

/**
 * A fresh download helper is made for each call, and the test fails unless the download ends
 * within 20 seconds.
 */
private fun download(context: Context, code: String) = Downloads().also {
    LanguageModelDownloadHelper(context, it).downloadLanguageMode(code)
    assertTrue(it.done.await(20, TimeUnit.SECONDS))
}

private class Translations : ITranslateCallback, IDownloadCallback {
    val results = mutableListOf<String>()

    override fun translateSuccess(originText: String, translateText: String) {
        results += "ok $translateText"
    }

    override fun translateFailed(originText: String, errorMsg: String) {
        results += "failed $errorMsg"
    }

    override fun downloadSuccess(languageTag: String) {
        results += "downloaded $languageTag"
    }

    override fun downloadFailed(languageTag: String, errorMsg: String) {
        results += "failed $errorMsg"
    }
}

private fun translate(context: Context, text: String, from: String, to: String) =
    Translations().also { helper.offlineTranslate(context, ParamTranslateText(text, from, to), it) }.results.single()

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class OfflineJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() = startServersWithPackages()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()
    // Packages are unpacked under the app's no-backup folder.
    private val root get() = File(context.noBackupFilesDir, LanguageModelDownloadHelper.LANGUAGE_MODE_PATH)

    @Before
    fun init() = initAndFetchMap(context)

    @After
    fun destroy() = helper.destroy()

    @Test
    fun v5PackageUnpacksIntoItsOwnFolderAndIsThenAnsweredFromTheFiles() {
        // The first download reports start, progress and complete.
        assertEquals(listOf("start", "progress", "complete"), download(context, "ru").events)
        assertTrue(File(root, "v5_en_ru/config.json").exists())
        assertTrue(SPUtil.getSupportLanguages(context, "v5_en_ru").containsAll(listOf("en", "ru")))
        // The checksum stored for the URL must be the URL's own checksum parameter.
        assertEquals(getParamsFromUrl(map["ru"]!!, "checksum"), SPUtil.getCheckSum(context, map["ru"]!!))
        // A second request for a package already in place reports only complete.
        assertEquals(listOf("complete"), download(context, "ru").events)

        // With the checksum in the map's URL changed to 0123, the stored one no longer matches and
        // the download starts again.
        map["ru"] = map["ru"]!!.replace(Regex("checksum=\\w+"), "checksum=0123")
        assertEquals("start", download(context, "ru").events.first())
    }

    @Test
    fun plainPackageUnpacksIntoTheRootAndANewerVersionDownloadsAgain() {
        assertEquals("complete", download(context, "af").events.last())
        assertTrue(File(root, "af_en/af_en.json").exists())
        assertEquals(listOf("complete"), download(context, "af").events)

        // Raising version=1 to version=2 in the URL downloads again and stores 2 as the version of
        // af_en.
        map["af"] = map["af"]!!.replace("version=1", "version=2")
        assertEquals("start", download(context, "af").events.first())
        assertEquals(2, SPUtil.getLanguageVersion(context, "af_en"))
    }

    @Test
    fun twoLanguagesDownloadingAtOnceEachUnpackTheirOwnPackage() {
        // Each download waits, mid-write, until the other has written too.
        val bothWriting = CountDownLatch(2)
        val downloads = listOf("ru", "af").map { code ->
            object : Downloads() {
                override fun onProgressUpdate(percentage: Int, url: String) {
                    // On its first progress each download counts down and then waits for the
                    // other, so both are mid-write together. The 20-second await keeps a stuck
                    // download from hanging the test.
                    if (events.last() != "progress") {
                        bothWriting.countDown()
                        bothWriting.await(20, TimeUnit.SECONDS)
                    }
                    super.onProgressUpdate(percentage, url)
                }
            }.also { LanguageModelDownloadHelper(context, it).downloadLanguageMode(code) }
        }
        downloads.forEach { assertTrue(it.done.await(20, TimeUnit.SECONDS)) }
        // Neither download may end in an error.
        assertEquals(listOf(null, null), downloads.map { it.error })
        assertTrue(File(root, "v5_en_ru/config.json").exists())
        assertTrue(File(root, "af_en/af_en.json").exists())
    }

    @Test
    fun codeWithoutUrlAndZipEntryOutsideTheFolderAreErrors() {
        // "xx" has no URL in the map, so the download gives only an error.
        assertEquals(listOf("error"), download(context, "xx").events)
        val evil = download(context, "evil")
        assertTrue(evil.error!!.message!!.contains("outside"))
        // The error must mention "outside", and nothing may be written one folder above root.
        assertFalse(File(root.parentFile, "evil.txt").exists())
    }

    @Test
    fun offlineTranslationByTheV5Model() {
        download(context, "ru")
        // Translation needs only the downloaded V5 package here, since prepare is not called.
        assertEquals("ok привет мир", translate(context, "hello world", "en", "ru"))
    }

    @Test
    fun offlineTranslationByFixedTranslations() {
        File(root, "de_en").mkdirs()
        // A hand-written de_en.json with one src/tgt pair is enough to translate without any
        // download.
        File(root, "de_en/de_en.json").writeText("""{"tms": [{"src": "hallo", "tgt": "hello"}]}""")
        assertEquals("ok hello", translate(context, "hallo", "de", "en"))
    }

    @Test
    fun offlineTranslationByMlKitNeedsItsModels() {
        val downloads = Translations()
        helper.downloadOfflineMode(ParamDownload("es"), downloads)
        // es is expected to download and fr to fail.
        helper.downloadOfflineMode(ParamDownload("fr"), downloads)
        assertEquals("downloaded es", downloads.results[0])
        assertTrue(downloads.results[1].startsWith("failed"))
        assertEquals("ok hola Mundo", translate(context, "hello world", "en", "es"))
        // Without its model, fr must fail.
        assertTrue(translate(context, "hello world", "en", "fr").startsWith("failed"))
    }

    @Test
    fun mlKitModelsAreCheckedAndListedAndUnknownTagsRefused() {
        helper.downloadOfflineMode(ParamDownload("es"), Translations())
        val status = mutableListOf<Boolean>()
        val callback = object : IDownloadStatusCallback {
            override fun onSuccess(downloaded: Boolean) {
                status += downloaded
            }

            override fun onFailure(e: Exception) {}
        }
        helper.isDownloadedMode(ParamModel("es"), callback)
        helper.isDownloadedMode(ParamModel("fr"), callback)
        // The status is reported through onSuccess, true for es and false for fr.
        assertEquals(listOf(true, false), status)
        assertTrue(helper.getAllLanguageTags().containsAll(listOf("en", "es", "zh")))

        val unknown = Translations()
        helper.downloadOfflineMode(ParamDownload("xx"), unknown)
        // An unknown tag fails the download with the message "error languageTag:xx".
        assertEquals(listOf("failed error languageTag:xx"), unknown.results)
        // isDownloadedMode throws for an unknown tag instead of calling onFailure.
        assertThrows(LanguageTagErrorException::class.java) { helper.isDownloadedMode(ParamModel("xx"), callback) }
    }

    @Test
    fun prepareLoadsTheV5ModelAndDestroyEndsTheHelper() {
        download(context, "ru")
        helper.prepare(context, "en", "ru")
        assertNotNull(TranslateV5Manager.v5)
        helper.destroy()
        // After destroy the loaded V5 model is cleared and no language tags are listed.
        assertNull(TranslateV5Manager.v5)
        assertEquals(emptyList<String>(), helper.getAllLanguageTags())
        // Translating still works after destroy, so offlineTranslate does not depend on an earlier
        // prepare.
        assertEquals("ok привет мир", translate(context, "hello world", "en", "ru"))
    }

    @Test
    fun customModuleDirNeedsAnOfflineApplication() {
        // The default test application is not an OfflineApplication, so the custom folder is
        // refused.
        assertFalse(helper.setCustomModuleDir(context, File(context.filesDir, "models")))
    }
}

class TestOfflineApplication : OfflineApplication()

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = TestOfflineApplication::class)
class CustomModuleDirTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() = startServersWithPackages()
    }

    @After
    fun destroy() = helper.destroy()

    @Test
    fun customModuleDirTakesDownloadsAndIsSearchedForModules() {
        val context: Context = RuntimeEnvironment.getApplication()
        initAndFetchMap(context)
        val dir = File(context.filesDir, "models")
        // Set before the download, so the package goes into the custom folder.
        assertTrue(helper.setCustomModuleDir(context, dir))
        assertEquals(dir, helper.getCustomModuleDir())
        download(context, "af")
        // The languages are given as en then af, and the module is still found in the af_en
        // folder.
        assertEquals(File(dir, "af_en"), helper.getModuleDir("en", "af"))
    }
}
