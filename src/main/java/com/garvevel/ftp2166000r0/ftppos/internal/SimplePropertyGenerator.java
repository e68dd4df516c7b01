/*
 * Creates the printer's properties with their starting values; every listener accepts any value.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PosPrinterConst;
import com.garvevel.ftp2166000r0.ftppos.internal.barcode.Encoding;

/**
 * The listener built in create always returns true. So setWithLog on any property made here never
 * throws Illegal for a refused value, and it only logs and stores.
 */
final class SimplePropertyGenerator
{
    @NonNull
    private static <T> SimpleProperty<T> create(@NonNull final T value, @NonNull final String name)
    {
        // Each property gets its own anonymous listener. The type parameter keeps each property's
        // value type apart, so a Boolean property cannot be handed an Integer.
        return new SimpleProperty<>(value, name, new SetSimplePropertyListener<T>()
        {
            @Override
            public boolean isValueUpdatingOk(@NonNull final T value)
            {
                return true;
            }
        });
    }

    /** AsyncMode: off. */
    @NonNull
    static SimpleProperty<Boolean> createAsyncModeProperty() { return create(false, "AsyncMode"); }

    /** CharacterSet: ASCII (998). */
    @NonNull
    static SimpleProperty<Integer> createCharacterSetProperty() { return create(PosPrinterConst.PTR_CS_ASCII, "CharacterSet"); }

    /**
     * StatusText starts empty.
     */
    @NonNull
    static SimpleProperty<String> createStatusTextProperty() { return create("", "StatusText"); }

    /**
     * Density starts at 0.
     */
    @NonNull
    static SimpleProperty<Integer> createDensityProperty() { return create(0, "Density"); }

    /**
     * Every property made here logs under the one name Integer, whatever it is used for and
     * whatever value it starts with.
     */
    @NonNull
    static SimpleProperty<Integer> createIntegerProperty(final int value) { return create(value, "Integer"); }

    /** RotateSpecial: normal (1) when the model counts line feeds, else 0; both give no rotation. */
    @NonNull
    static SimpleProperty<Integer> createRotateSpecialProperty(final boolean lineFeedEnabled) { return create(lineFeedEnabled ? 1 : 0, "RotateSpecial"); }

    /** MapMode: dots (1). */
    @NonNull
    static SimpleProperty<Integer> createMapModeProperty() { return create(PosPrinterConst.PTR_MM_DOTS, "MapMode"); }

    /** FreezeEvents: off. */
    @NonNull
    static SimpleProperty<Boolean> createFreezeEventsProperty() { return create(false, "FreezeEvents"); }

    /**
     * BinaryConversion starts at None. With None, BaseBarcode.toBytes encodes barcode text as
     * ISO-8859-1 instead of through the Nibble or Decimal conversion.
     */
    @NonNull
    static SimpleProperty<BinaryConversion> binaryConversionProperty() { return create(BinaryConversion.None, "BinaryConversion"); }

    /**
     * Encoding starts at Utf8, whose integer code in Encoding is 0.
     */
    @NonNull
    static SimpleProperty<Encoding> encodingProperty() { return create(Encoding.Utf8, "Encoding"); }

    /**
     * ImagePrintMode starts at BitImage.
     */
    @NonNull
    static SimpleProperty<ImagePrintMode> imagePrintModeProperty() { return create(ImagePrintMode.BitImage, "ImagePrintMode"); }

    /**
     * Despite the method's name, this property is named CheckHealthText and starts as an empty
     * string.
     */
    @NonNull
    static SimpleProperty<String> stringProperty() { return create("", "CheckHealthText"); }
}
