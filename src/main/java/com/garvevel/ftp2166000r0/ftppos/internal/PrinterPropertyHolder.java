/*
 * Holds the per-station printer properties: a LetterQuality flag named after the station, and a
 * PrintLayout built from the station and the printer configuration.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

/**
 * ステーション毎のプリンタープロパティを保持するクラス。
 */
final class PrinterPropertyHolder {
    /**
     * LetterQuality プロパティ。
     */
    @NonNull
    final SimpleProperty<Boolean> letterQuality;
    /**
     * Built once in the constructor from the same station and configuration, and never replaced.
     */
    @NonNull
    final PrintLayout printLayout;

    PrinterPropertyHolder(@NonNull final Station station, @NonNull final PrinterConfiguration configuration) {
        letterQuality = createLetterQualityProperty(station);
        printLayout = new PrintLayout(station, configuration);
    }

    @NonNull
    private static SimpleProperty<Boolean> createLetterQualityProperty(@NonNull final Station station) {
        // The property name is the station name followed by "LetterQuality". It starts as false,
        // and the listener accepts every new value.
        return new SimpleProperty<>(false, station.getName() + "LetterQuality", new SetSimplePropertyListener<Boolean>() {
        @Override
        public boolean isValueUpdatingOk(@NonNull final Boolean value){
            return true;
        }
        });
    }
}
