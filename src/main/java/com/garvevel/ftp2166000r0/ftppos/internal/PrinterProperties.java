/*
 * Groups the printer's setting properties into one object built from a PrinterConfiguration. Most
 * properties come from SimplePropertyGenerator factories, while rotateSpecial and receiptState depend
 * on the configuration. All fields are final, so the property objects stay the same for the
 * lifetime of this instance.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

public class PrinterProperties {
   @NonNull
   public final SimpleProperty<Boolean> asyncMode = SimplePropertyGenerator.createAsyncModeProperty();
   @NonNull
   final SimpleProperty<Integer> characterSet = SimplePropertyGenerator.createCharacterSetProperty();
   @NonNull
   final GettableProperty<String> statusText = SimplePropertyGenerator.createStatusTextProperty();
   @NonNull
   final PrinterPropertyHolder receiptState;
   @NonNull
   final SimpleProperty<Integer> density = SimplePropertyGenerator.createDensityProperty();
   @NonNull
   final SimpleProperty<Integer> rotateSpecial;
   @NonNull
   final SimpleProperty<Integer> state = SimplePropertyGenerator.createIntegerProperty(2);
   @NonNull
   final SimpleProperty<Integer> mapMode = SimplePropertyGenerator.createMapModeProperty();
   @NonNull
   final SimpleProperty<Boolean> freezeEvents = SimplePropertyGenerator.createFreezeEventsProperty();

   public PrinterProperties(@NonNull PrinterConfiguration config) {
      // rotateSpecial is created from whether the configured font spec has line feed enabled,
      // unlike state, which is created from a fixed integer.
      rotateSpecial = SimplePropertyGenerator.createRotateSpecialProperty(config.getPrinterSpecification().getPrinterStyle().isLineFeedEnabled());
      // receiptState is bound to the Receipt station and uses the same configuration.
      receiptState = new PrinterPropertyHolder(Station.Receipt, config);
   }
}
