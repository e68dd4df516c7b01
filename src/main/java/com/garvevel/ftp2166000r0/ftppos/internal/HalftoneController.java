/*
 * Holds the current halftone mode and its parameter under this object's lock, and turns them into
 * a pixel converter. setHalftone switches to Bayer dithering, which clears the parameter, or to a
 * black-boundary threshold read from an int[] parameter. getHalftone writes the mode code, and for
 * black-boundary also the threshold, back into arrays the caller supplies. currentHalftone builds
 * the BayerHalftone or BlackBoundaryHalftone that matches the stored state. The starting state is
 * Bayer with no parameter.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvevel.ftp2166000r0.ftppos.PosException;

class HalftoneController {

    @NonNull
    private Halftone halftone = Halftone.Bayer;
    @Nullable
    private Object parameter = null;

    private void reset()
    {
        synchronized (this) {
            halftone = Halftone.Bayer;
            parameter = null;
        }
    }

    /**
     * The parameter must be a non-empty int[] whose first element is 0-255. Only that element is
     * kept, boxed as an Integer. Mode and value change together only after every check passes, so
     * a rejected call leaves the previous state in place.
     */
    private void setBlackBoundary(@Nullable Object parameter)
        throws PosException
    {
        synchronized (this) {
            int[] ps = null;
            if (parameter != null) {
                try {
                    ps = (int[])parameter;
                } catch (ClassCastException ex) {
                    throw new PosException(ErrorCode.Illegal, "object is not int[]");
                }
                if (ps.length != 0) {
                    if (ps[0] < 0 || ps[0] > 255) {
                        throw new PosException(ErrorCode.Illegal, "object is out of range");
                    }
                    this.halftone = Halftone.BlackBoundary;
                    this.parameter = ps[0];
                } else {
                    throw new PosException(ErrorCode.Illegal, "object length is 0");
                }

            } else {
                throw new PosException(ErrorCode.Illegal, "object null");
            }
        }
    }

    void setHalftone(
            @Nullable int[] halftone,
            @Nullable Object parameter) throws PosException
    {
        synchronized (this) {
            if (halftone != null && halftone.length != 0) {
                // Only the first element selects the mode, and any mode other than BlackBoundary
                // or Bayer throws. Java locks are re-entrant, so the private helpers can lock this
                // object again while this method holds the lock.
                switch (Halftone.parseEnum(halftone[0])) {
                    case BlackBoundary:
                        setBlackBoundary(parameter);
                        break;

                    case Bayer:
                        reset();
                        break;

                    default:
                        throw new PosException(ErrorCode.Illegal, "Not supported Halftone");
                }
            } else {
                // A null or empty halftone array throws before any state changes.
                throw new PosException(ErrorCode.Illegal);
            }
        }
    }


    /**
     * Writes the mode code into dest[0] and the stored threshold into the first element of the
     * caller's int[] parameter. The caller must pass a non-empty int[] to receive the threshold.
     */
    private void readParameter(@NonNull int[] dest, @Nullable Object parameter)
        throws PosException
    {
        synchronized (this) {
            if (dest.length == 0) {
                throw new PosException(ErrorCode.Illegal, "Parameter value is null or size 0");
            } else {
                dest[0] = this.halftone.toInt();
            }

            int [] ps = null;
            try {
                ps = (int[]) parameter;
            } catch (ClassCastException ex) {
                throw new PosException(ErrorCode.Illegal, "Parameter object is not int[]");
            }

            if (ps == null || ps.length == 0) {
                throw new PosException(ErrorCode.Illegal, "Parameter object is null or size 0");
            } else if (this.parameter == null) {
                Debug.raiseAssertion("ここにはこないはず");
                ps[0] = 0;
            }
            // This unboxes the Integer that setBlackBoundary stored.
            ps[0] = (int)this.parameter;
        }
    }

    /**
     * In Bayer mode only dest[0] is written and the parameter array is left untouched. A null or
     * empty dest throws in either mode.
     */
    void getHalftone(
            @Nullable int[] dest,
            @Nullable Object parameter) throws PosException
    {
    synchronized (this) {
        if (dest != null && dest.length != 0) {
            switch(this.halftone) {
                case BlackBoundary:
                    readParameter(dest, parameter);
                    break;

                case Bayer:
                    dest[0] = this.halftone.toInt();
                    break;

                default:
                    Debug.raiseAssertion("ここにはこない");
                    break;
            }
        } else {
            throw new PosException(ErrorCode.Illegal);
        }
    }
    }

    /**
     * Builds a new converter on each call from the current mode. In BlackBoundary mode the
     * threshold is the Integer that setBlackBoundary stored.
     */
    @NonNull
    synchronized BitmapConverter currentHalftone()
    {
        switch(this.halftone) {
            case BlackBoundary:
                Object p = this.parameter;
                if (p == null || !(p instanceof Integer)) {
                    Debug.raiseAssertion("mParamterがおかしい");
                }
                return new BlackBoundaryHalftone((int)this.parameter);

            case Bayer:
                return new BayerHalftone();

            default:
                Debug.raiseAssertion("ここにはこないはず");
                return new BayerHalftone();
        }
    }
}
