package com.pelvovik.model;

/** What the editor's export button makes: the video, an example of a template, or a template. */
public enum ExportSelect {
    DEFAULT_EXPORT,
    EXAMPLE_EXPORT,
    TEMPLATE_EXPORT
}
