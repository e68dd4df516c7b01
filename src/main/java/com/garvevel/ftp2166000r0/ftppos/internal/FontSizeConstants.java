/*
 * Holds a default character cell size of 12 by 24 as an android.util.Size.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.util.Size;

final class FontSizeConstants {
    @NonNull
    static final Size defaultFontSize =  new Size(12, 24);
}
