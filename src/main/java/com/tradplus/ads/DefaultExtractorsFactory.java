/*
 * Keeps one process-wide list of Extractor classes, loaded by name, and makes a fresh instance of
 * each class on every createExtractors call. The first constructor call builds the list under the
 * class lock, and nothing afterwards changes it, so every factory instance shares it. Names that
 * fail to load are left out rather than failing, so the list holds anywhere from zero to all of
 * the names tried. Its order is the order of the try blocks below.
 */
package com.tradplus.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ExtractorsFactory} that provides instances of the available {@link Extractor}s.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

    /**
     * The classes of the extractors.
     */
    private static List<Class<? extends Extractor>> EXTRACTOR_CLASSES;

    /**
     * Only the first construction does the lookup; later ones find the list set and return at
     * once. The class lock makes the null check and the assignment one step, so two threads
     * constructing at the same moment cannot both build it.
     */
    public DefaultExtractorsFactory() {
        synchronized (DefaultExtractorsFactory.class) {
            if (EXTRACTOR_CLASSES == null) {
                // Built in a local list and only assigned to the static field once every lookup
                // has run.
                List<Class<? extends Extractor>> extractorClasses = new ArrayList<>();
                // Looked up by name so that extractors missing from the classpath are skipped.
                try {
                    // asSubclass throws ClassCastException, which is not caught here, if a found
                    // class does not extend Extractor.
                    extractorClasses.add(Class.forName("com.tradplus.ads.q8").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.b9").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.d9").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.u8").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.x9").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.v9").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.oa").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.galvezo.extractor.flv.b").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.m9").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.ja").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.tradplus.ads.qa").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                try {
                    extractorClasses.add(Class.forName("com.galvezo.ext.flac.FlacExtractor").asSubclass(Extractor.class));
                } catch (ClassNotFoundException e) {
                    // Extractor not found.
                }
                EXTRACTOR_CLASSES = extractorClasses;
            }
        }
    }

    @Override
    public Extractor[] createExtractors() {
        // This runs only on a constructed instance, so the list is already set; an empty list
        // gives an empty array.
        int extractorClassesSize = EXTRACTOR_CLASSES.size();
        Extractor[] extractors = new Extractor[extractorClassesSize];
        for (int i = 0; i < extractorClassesSize; i++) {
            try {
                // Each call builds new objects through the public no-argument constructor, so
                // calls never share extractors; if ten names loaded, every call returns ten new
                // objects.
                extractors[i] = EXTRACTOR_CLASSES.get(i).getConstructor().newInstance();
            } catch (Exception e) {
                // Any reflective failure, such as a missing public no-argument constructor or an
                // exception thrown inside it, becomes an unchecked exception that aborts the whole
                // call.
                throw new IllegalStateException("Unexpected error creating default extractor", e);
            }
        }
        return extractors;
    }

}
