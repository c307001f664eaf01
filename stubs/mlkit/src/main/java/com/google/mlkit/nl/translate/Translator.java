// Stand-in for ML Kit (not served here): translates with Debian's apertium once the models of
// both languages are downloaded.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.RemoteModelManager;

public class Translator implements AutoCloseable {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        return Task.run(() -> {
            for (String language : new String[] {options.source, options.target}) {
                if (!RemoteModelManager.getInstance().isDownloaded(language)) {
                    throw new IllegalStateException("The model of " + language + " is not downloaded");
                }
            }
            return Apertium.translate(text, options.source, options.target);
        });
    }

    /**
     * Does nothing here; ML Kit releases the translator.
     */
    @Override
    public void close() {}
}
