package com.pelvovik.model.template;

/**
 * Where a replaceable medium of a template sits.
 */
public enum ReplaceType {
    /** A scene of the main track. */
    TypeScene,
    /** A picture-in-picture. */
    TypePip,
    /** A watermark. */
    TypeWater,
    /** A text. */
    TypeWord,
    /** The title. */
    TypeTitle,
    /** The ending. */
    TypeEnding,
    /** The cover. */
    TypeCover
}
