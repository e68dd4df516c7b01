/*
 * Groups the printer's setting properties into one object built from a PrinterConfiguration. Most
 * properties come from SimplePropertyGenerator factories, while lineLimit and receiptState depend
 * on the configuration. All fields are final, so the property objects stay the same for the
 * lifetime of this instance.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

import com.garvevel.ftp2166000r0.ftppos.PrinterConfiguration;

public class PrinterProperties {
   @NonNull
   public final SimpleProperty<Boolean> enabled = SimplePropertyGenerator.createEnabledProperty();
   @NonNull
   final SimpleProperty<Integer> copies = SimplePropertyGenerator.createCopiesProperty();
   @NonNull
   final GettableProperty<String> statusText = SimplePropertyGenerator.createStatusTextProperty();
   @NonNull
   final PrinterPropertyHolder receiptState;
   @NonNull
   final SimpleProperty<Integer> density = SimplePropertyGenerator.createDensityProperty();
   @NonNull
   final SimpleProperty<Integer> lineLimit;
   @NonNull
   final SimpleProperty<Integer> fontScale = SimplePropertyGenerator.createIntegerProperty(2);
   @NonNull
   final SimpleProperty<Integer> cutMode = SimplePropertyGenerator.createCutModeProperty();
   @NonNull
   final SimpleProperty<Boolean> cutEnabled = SimplePropertyGenerator.createCutEnabledProperty();

   public PrinterProperties(@NonNull PrinterConfiguration config) {
      // lineLimit is created from whether the configured font spec has line feed enabled, unlike
      // fontScale, which is created from a fixed integer.
      lineLimit = SimplePropertyGenerator.createIntegerProperty(config.getPrinterSpecification().getPrinterStyle().isLineFeedEnabled());
      // receiptState is bound to the Receipt station and uses the same configuration.
      receiptState = new PrinterPropertyHolder(Station.Receipt, config);
   }
}
