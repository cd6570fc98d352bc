/*
 * Holds a recognition result: tag, label and score, plus a mutable payload exposed as the
 * embedding. toString joins the non-null parts; for example, tag "a", label "b" and score 0.853
 * give "[a] b (85.3%)".
 */
package com.pelvovik.utils.face;

public class TaggedScore {
        private final String tag;
        private final String label;
        private final Float score;
        private Object payload;

        public Object getEmbedding() {
            return payload;
        }

        public void setEmbedding(Object payload) {
            this.payload = payload;
        }

        public TaggedScore(String tag, String label, Float score) {
            this.tag = tag;
            this.label = label;
            this.score = score;
            this.payload = null;
        }

        @Override
        public String toString() {
            String res = "";
            if (tag != null) {
                res += "[" + tag + "]" + " ";
            }
            if (label != null) {
                res += label + " ";
            }
            // The score is treated as a fraction and printed as a percentage with one decimal
            // place.
            if (score != null) {
                res += String.format("(%.1f%%) ", score * 100f);
            }
            return res.trim();
        }
    }
