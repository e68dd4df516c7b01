/*
 * Enumerates the kinds of command tokens a CommandToken can carry, from text styling and alignment
 * through feeds, cuts, bitmaps, barcodes, rotation, colour and raw data.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

/**
 * 発行されるコマンドトークンの種類
 */
public enum CommandTokenType
{
    Header,
    Data,
    TopLogo,
    BottomLogo,
    Bold,
    Stamp,
    Italic,
    Red,
    Reverse,
    AlignRight,
    AlignLeft,
    AlignCenter,
    /**
     * Constant order fixes ordinal() and values() order, so inserting or reordering constants
     * changes both for any code that relies on them.
     */
    NormalSize, DoubleWidth, DoubleHeight, DoubleWidthHeight,
    NormalWithoutChangeAlign,
    NormalWithChangeAlign,
    CutEscapeSequence,
    FeedCut,
    ChangeFontType,
    FeedCutStamp,
    Hatching,
    PrintRegisteredBitmap,
    AnyFeed,
    UnitFeed,
    UnderLine,
    ReverseFeed,
    ScaleHorizontally,
    ScaleVertically,
    PrintBitmapData,
    PrintBarcode,
    Rotate180,
    RotateR90Header,
    RotateL90Header,
    RotateLR90Footer,
    LineFeed,
    StampDownload,
    PathThrough,
    CustomColor,
    RgbColor,
    SubScript,
    SuperScript,
    LineSpacing,
    FontSize,
    MarkFeed,
    CutPaperMethod,
    Initialize,
    DeleteBitmap,
    RawData,
    PrintVerticalBar,
    PrintTilde,
    PrintEuro
}
