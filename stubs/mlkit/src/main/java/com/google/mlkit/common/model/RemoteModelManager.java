// Stand-in for ML Kit (not served here): a model "downloads" when Debian's apertium has a pair
// between its language and English; the downloaded languages are recorded for this process.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.nl.translate.Apertium;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();
    private final Set<String> downloaded = ConcurrentHashMap.newKeySet();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(TranslateRemoteModel model, DownloadConditions conditions) {
        // Conditions are ignored here; ML Kit waits until they are met.
        return Task.run(() -> {
            String language = model.getLanguage();
            if (!Apertium.pairsWithEnglish(language)) {
                throw new IllegalStateException("No model for " + language);
            }
            downloaded.add(language);
            return null;
        });
    }

    public Task<Boolean> isModelDownloaded(TranslateRemoteModel model) {
        return Task.run(() -> isDownloaded(model.getLanguage()));
    }

    /** English is built in, as in ML Kit. */
    public boolean isDownloaded(String language) {
        return "en".equals(language) || downloaded.contains(language);
    }
}
