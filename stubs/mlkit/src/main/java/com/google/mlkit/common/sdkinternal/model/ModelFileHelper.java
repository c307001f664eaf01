// Stand-in for ML Kit (not served here): holds the name of the models' folder, which
// OfflineTranslate reads and replaces by reflection.
package com.google.mlkit.common.sdkinternal.model;

public class ModelFileHelper {
    public static String zza = "com.google.mlkit.translate.models";
}
