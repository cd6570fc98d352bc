package com.pelvovik.model;

/**
 * What the editor's export button makes: the video, an example of a template, or a template; or
 * the cover button's save, at whose end the cover editing opens.
 */
public enum ExportSelect {
    DEFAULT_EXPORT,
    EXAMPLE_EXPORT,
    TEMPLATE_EXPORT,
    EDIT_COVER
}
