/*
 * Immutable request value made through the nested Builder: callers chain synthesisText, voice and
 * wordBoundaryEnabled on builder(), then call build(), which copies the builder's fields into the
 * final fields once.
 */
package com.alvaza.tts.model;

/**
 * What to say and how: the text, the voice (its name and locale, e.g. "zh-CN"), and whether the
 * words' times are wanted.
 */
public class SSML {
    private final String text;
    private final String voiceName;
    private final String locale;
    private final boolean wordBoundaryEnabled;

    /**
     * Reads the builder's values at build time, so later changes to the same builder do not alter
     * an SSML already built.
     */
    private SSML(Builder builder) {
        text = builder.text;
        voiceName = builder.voiceName;
        locale = builder.locale;
        wordBoundaryEnabled = builder.wordBoundaryEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isWordBoundaryEnabled() {
        return wordBoundaryEnabled;
    }

    public static class Builder {
        /**
         * Fields never set stay null, and build() does not check them.
         */
        private String text;
        private String voiceName;
        private String locale;
        /**
         * False unless wordBoundaryEnabled(true) is called, so word times are off by default.
         */
        private boolean wordBoundaryEnabled;

        public Builder synthesisText(String text) {
            this.text = text;
            return this;
        }

        public Builder voice(String voiceName, String locale) {
            this.voiceName = voiceName;
            this.locale = locale;
            return this;
        }

        public Builder wordBoundaryEnabled(boolean enabled) {
            this.wordBoundaryEnabled = enabled;
            return this;
        }

        public SSML build() {
            return new SSML(this);
        }
    }
}
