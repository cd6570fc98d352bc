/*
 * Turns incoming SCTE-35 samples into samples of one output track. onLoad must run before onStart
 * because it stores the timestamp source and creates the output the samples go to. The first
 * sample that arrives once the source value differs from the sentinel triggers a one-time format
 * announcement, and every sample from then on is written with the time read from the source.
 */
package com.tradplus.ads;

import com.galvezo.Format;

public final class Scte35Track implements EventHandler {

  private TrackOutput output;
  private com.galvezo.util.r source;
  /**
   * Set after the format is sent, so the format is built once per instance.
   */
  private boolean formatSent;

  @Override
  public void onStart(com.galvezo.util.k scte35Sample) {
    if (!formatSent) {
      if (source.e() == -9223372036854775807L) {
        // The timestamp offset is not known yet, so the current sample is dropped.
        return;
      }
      Format scte35Format =
          Format.j(
              /* id= */ null,
              "application/x-scte35",
              source.e());
      output.c(scte35Format);
      formatSent = true;
    }

    int sampleSize = scte35Sample.a();
    output.d(scte35Sample, sampleSize);
    long timeUs = source.d();

    output.a(timeUs, 1, sampleSize, 0, null);
  }

  @Override
  public void onLoad(com.galvezo.util.r timestampAdjuster,
      ExtractorOutput extractorOutput, PayloadReader.TrackIdentity trackIdentity) {
    this.source = timestampAdjuster;
    // Set up the final track and expose it.
    trackIdentity.a();
    // The output track is looked up with the identity's value here, before any sample can be
    // written to it.
    output = extractorOutput.p(trackIdentity.c(), 4);
    output.c(
        Format.k(
            trackIdentity.b(),
            "application/x-scte35",
            null,
            -1,
            null));
  }

}
