/*
 * Groups the printer's integer codes, as static constants in one final class: stations, character
 * sets, error levels, map modes, bar code and bitmap placement, symbologies, rotation, transaction
 * printing, error codes and status events. Each value is a compile-time constant, so Java copies
 * it into any class that reads it. Changing a value here means recompiling those callers as well.
 * Several groups reuse the same numbers, so a value only has meaning together with the property it
 * is passed for.
 */
package com.garvevel.ftp2166000r0.ftppos;

public final class PosPrinterConst
{
    /** PrinterStation **/
    public static final int PTR_S_JOURNAL = 1;
    /**
     * Station codes 1, 2 and 4 are each a single distinct bit. An OR such as PTR_S_JOURNAL |
     * PTR_S_RECEIPT = 3 can still be split back into stations with an AND.
     */
    public static final int PTR_S_RECEIPT = 2;
    public static final int PTR_S_SLIP    = 4;


    /** CharacterSet **/
    public static final int PTR_CS_ASCII = 998;
    public static final int PTR_CS_ANSI  = 999;


    /** ErrorLevel **/
    public static final int PTR_EL_NONE        = 1;
    public static final int PTR_EL_RECOVERABLE = 2;
    public static final int PTR_EL_FATAL       = 3;


    /** MapMode **/
    public static final int PTR_MM_DOTS    = 1;
    public static final int PTR_MM_TWIPS   = 2;
    public static final int PTR_MM_ENGLISH = 3;
    public static final int PTR_MM_METRIC  = 4;


    /** BarCode alignment and text position **/
    public static final int PTR_BC_LEFT  = -1; // AlignmentX
    /**
     * Alignment codes are -1 to -3 and text position codes are -11 to -13, so the two ranges never
     * collide with each other.
     */
    public static final int PTR_BC_CENTER = -2; // AlignmentX
    public static final int PTR_BC_RIGHT = -3; // AlignmentX
    public static final int PTR_BC_TEXT_NONE  = -11; // TextPosition
    public static final int PTR_BC_TEXT_ABOVE = -12; // TextPosition
    public static final int PTR_BC_TEXT_BELOW = -13; // TextPosition


    /** BarCodeSymbology **/
    public static final int PTR_BCS_OTHER      = 501; // any other symbology

    /**
     * Symbology codes leave gaps such as 105, 109 and 111 to 130, and no name here matches those
     * values.
     */
    public static final int PTR_BCS_UPCA       = 101;
    public static final int PTR_BCS_UPCE       = 102;
    public static final int PTR_BCS_EAN8       = 103;
    /**
     * The JAN names only alias the EAN values, so a comparison against either name matches the
     * same code.
     */
    public static final int PTR_BCS_JAN8       = PTR_BCS_EAN8;
    public static final int PTR_BCS_EAN13      = 104;
    public static final int PTR_BCS_JAN13      = PTR_BCS_EAN13;
    public static final int PTR_BCS_ITF        = 106;
    public static final int PTR_BCS_Codabar    = 107;
    public static final int PTR_BCS_Code39     = 108;
    public static final int PTR_BCS_Code128    = 110;
    /** for GS1 DataBar  **/
    public static final int PTR_BCS_GS1DATABAR = 131;
    public static final int PTR_BCS_GS1DATABAR_E = 132; //Extended
    public static final int PTR_BCS_GS1DATABAR_S = 133; //Stacked
    public static final int PTR_BCS_GS1DATABAR_E_S = 134; //Extended Stacked

    public static final int PTR_BCS_PDF417  = 201;
    public static final int PTR_BCS_MAXICODE = 202;
    public static final int PTR_BCS_QRCODE   = 204;


    /** Bitmap alignment **/
    public static final int PTR_BM_ASIS   = -11;
    /**
     * These equal PTR_BC_LEFT, PTR_BC_CENTER and PTR_BC_RIGHT, and PTR_BM_ASIS equals
     * PTR_BC_TEXT_NONE at -11, so the value alone cannot tell bitmap and bar code settings apart.
     */
    public static final int PTR_BM_LEFT   = -1;  // Left align
    public static final int PTR_BM_CENTER = -2;  // Center horizontally
    public static final int PTR_BM_RIGHT  = -3;  // Right align


    /** RotateSpecial **/
    public static final int PTR_RP_NORMAL	  = 1;
    /**
     * The rotations 257 to 259 (0x101 to 0x103) stay below 0x1000. That leaves PTR_RP_BARCODE
     * (0x1000) and PTR_RP_BITMAP (0x2000) as separate bits: PTR_RP_LEFT90 | PTR_RP_BITMAP = 8450,
     * and masking with 0x2000 gets the bitmap flag back.
     */
    public static final int PTR_RP_RIGHT90	= 257;
    public static final int PTR_RP_LEFT90	  = 258;
    public static final int PTR_RP_ROTATE180	= 259;
    public static final int PTR_RP_BARCODE	  = 4096;
    public static final int PTR_RP_BITMAP	  = 8192;


    /** Transaction print and mark feed **/
    public static final int PTR_TP_TRANSACTION	= 11;
   public static final int PTR_TP_NORMAL     = 12;
   public static final int PTR_MF_TO_NEXT_TOF= 8;


    /* for ErrorCode */
    public static final int EPTR_COVER_OPEN  = 201; //Cover is open.
    /**
     * Error codes 201, 202 and 204 have the same values as PTR_BCS_PDF417, PTR_BCS_MAXICODE and
     * PTR_BCS_QRCODE, so the two groups must not be compared with each other.
     */
    public static final int EPTR_JRN_EMPTY   = 202; //Journal empty.
    public static final int EPTR_REC_EMPTY   = 203; //Receipt empty.
    public static final int EPTR_SLP_EMPTY   = 204; //Slip empty.
    public static final int EPTR_SLP_FORM    = 205;
    public static final int EPTR_TOOBIG      = 206;
    public static final int EPTR_BADFORMAT   = 207;

    /**
     * Cartridge and head-cleaning codes come in journal, receipt and slip triples, so matching
     * codes for each station are 3 apart, as with removed at 208, 211 and 214.
     */
    public static final int EPTR_JRN_CARTRIDGE_REMOVED = 208;	// jrn cartridge is removed.
    public static final int EPTR_JRN_CARTRIDGE_EMPTY   = 209;	// jrn cartridge is empty.
    public static final int EPTR_JRN_HEAD_CLEANING     = 210;
    public static final int EPTR_REC_CARTRIDGE_REMOVED = 211;
    public static final int EPTR_REC_CARTRIDGE_EMPTY   = 212;
    public static final int EPTR_REC_HEAD_CLEANING     = 213;
    public static final int EPTR_SLP_CARTRIDGE_REMOVED = 214;
    public static final int EPTR_SLP_CARTRIDGE_EMPTY   = 215;
    public static final int EPTR_SLP_HEAD_CLEANING     = 216;


    /*  StatusUpdateEvent values */

    public static final int PTR_SUE_COVER_OPEN	= 11;
    public static final int PTR_SUE_COVER_OK	= 12;

    /**
     * Receipt paper states 24 to 26 sit apart from the cover pair 11 and 12, and PTR_SUE_IDLE at
     * 1001 is outside both ranges.
     */
    public static final int PTR_SUE_REC_EMPTY		= 24;   /* Receipt is empty        */
    public static final int PTR_SUE_REC_NEAREMPTY	= 25;   /* Receipt is nearly empty */
    public static final int PTR_SUE_REC_PAPEROK		= 26;   /* Receipt has enough paper */

    public static final int PTR_SUE_IDLE           = 1001;
}
