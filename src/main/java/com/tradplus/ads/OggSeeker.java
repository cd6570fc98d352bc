/*
 * Finds byte positions in an Ogg stream for a target granule by bisection and interpolation over
 * pages, after one scan for the last page's granule gives the stream's total. read is called
 * repeatedly and steps a small state machine held in seekState: a return of zero or more is a byte
 * position to continue from, -1 means nothing is left to do, and other negative values carry a
 * granule encoded as -(granule + 2). startSeek enters the seeking state and resets the search
 * window, which findSeekPosition then narrows. reset, findSeekPosition and seekPageBefore share
 * the low and high fields and the single reused pageHeader.
 */
package com.tradplus.ads;

import com.galvezo.util.Assertions;

import java.io.EOFException;
import java.io.IOException;

final class OggSeeker implements PageSeeker {
    private final long startPosition;
    private final long endPosition;
    private final StreamReader streamReader;
    /**
     * Granule of the last page found by readLastGranule, or payloadSize when the constructor skips
     * that scan; zero makes createSeekMap return null.
     */
    private long totalGranules;
    private long firstPagePosition;
    private long targetGranule;
    /**
     * Search window in bytes and in granules; reset opens it to the whole stream and
     * findSeekPosition narrows it.
     */
    private long lowPosition;
    private long highPosition;
    private long lowGranule;
    private long highGranule;
    /**
     * 0 before the first read, 1 while the last granule is still pending, 2 while seeking, 3 when
     * idle; read dispatches on it.
     */
    private int seekState;
    /**
     * A single header object reused for every page read, so its fields only hold until the next
     * populate.
     */
    private final OggPageHeader pageHeader = new OggPageHeader();

    private class OggSeekMap implements SeekMap {
        OggSeekMap() {
        }

        @Override // com.tradplus.ads.SeekMap
        public boolean isSeekable() {
            return true;
        }

        @Override // com.tradplus.ads.SeekMap
        public long getPosition(long timeUs) {
            // Time zero maps straight to startPosition; any other time is interpolated from
            // startPosition with a fixed 30000 passed as currentGranule.
            if (timeUs == 0) {
                return OggSeeker.this.startPosition;
            }
            long targetGranule = OggSeeker.this.streamReader.convertTimeToGranule(timeUs);
            // The division by totalGranules is safe here because createSeekMap builds this map
            // only when that total is nonzero.
            return OggSeeker.this.interpolatePosition(OggSeeker.this.startPosition, targetGranule, 30000L);
        }

        @Override // com.tradplus.ads.SeekMap
        public long getDurationUs() {
            return OggSeeker.this.streamReader.convertGranuleToTime(OggSeeker.this.totalGranules);
        }
    }

    public OggSeeker(long startPosition, long endPosition, StreamReader streamReader, int headerSize, long payloadSize) {
        // Rejects negative starts and empty or reversed ranges.
        Assertions.checkArgument(startPosition >= 0 && endPosition > startPosition);
        this.streamReader = streamReader;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        // When headerSize covers the whole range, payloadSize is taken as the granule total and
        // the scan in read is skipped by starting in state 3.
        if (headerSize == endPosition - startPosition) {
            this.totalGranules = payloadSize;
            this.seekState = 3;
            return;
        }
        this.seekState = 0;
    }

    /**
     * Linear estimate: targetGranule scaled to bytes over the whole stream, minus currentGranule,
     * plus start, then clamped to the range from startPosition to endPosition - 1. Example: range
     * 0 to 1,000,000, 480,000 granules, target 240,000 and currentGranule 30000 give 500,000 -
     * 30,000 = 470,000.
     */
    private long interpolatePosition(long start, long targetGranule, long currentGranule) {
        long end = this.endPosition;
        long lowest = this.startPosition;
        long position = start + (((targetGranule * (end - lowest)) / this.totalGranules) - currentGranule);
        if (position < lowest) {
            position = lowest;
        }
        if (position >= end) {
            position = end - 1;
        }
        return position;
    }

    @Override // com.tradplus.ads.PageSeeker
    public long read(ExtractorInput input) throws IOException, InterruptedException {
        switch (this.seekState) {
            case 0:
                // Remembers where the first page starts so case 1 can send the caller back there
                // after scanning to the end.
                this.firstPagePosition = input.getPosition();
                this.seekState = 1;
                // Asks the caller to jump to 65307 bytes before the end, when that lies past the
                // first page, so the last-granule scan covers only the tail.
                long lastPageSearchPosition = this.endPosition - 65307;
                if (lastPageSearchPosition > this.firstPagePosition) {
                    return lastPageSearchPosition;
                }
                // Too close to the end: read the last granule right away.
            case 1:
                // Scans from the current position to the last page; its granule becomes the
                // stream's total.
                this.totalGranules = readLastGranule(input);
                this.seekState = 3;
                return this.firstPagePosition;
            case 2:
                long targetGranule = this.targetGranule;
                long position = 0;
                // A target of zero skips the search and leads to a return of -2, which encodes
                // granule 0.
                if (targetGranule != 0) {
                    position = findSeekPosition(this.targetGranule, input);
                    // A non-negative value is a byte position for the caller to move to before
                    // calling read again.
                    if (position >= 0) {
                        return position;
                    }
                    // Decodes the granule reached by findSeekPosition and walks forward page by
                    // page to the first page at or past the target.
                    position = seekPageBefore(input, this.targetGranule, -(position + 2));
                }
                this.seekState = 3;
                // Encodes the granule as -(g + 2) so it cannot collide with -1 or with a byte
                // position.
                return -(position + 2);
            case 3:
                return -1;
            default:
                throw new IllegalStateException();
        }
    }

    @Override // com.tradplus.ads.PageSeeker
    public long startSeek(long timeUs) {
        // Allowed only once the initial scan has finished (3) or during another seek (2).
        Assertions.checkArgument(this.seekState == 3 || this.seekState == 2);
        this.targetGranule = timeUs != 0 ? this.streamReader.convertTimeToGranule(timeUs) : 0;
        this.seekState = 2;
        reset();
        return this.targetGranule;
    }

    @Override // com.tradplus.ads.PageSeeker
    public OggSeekMap createSeekMap() {
        return this.totalGranules != 0 ? new OggSeekMap() : null;
    }

    /**
     * One bisection step: finds the next page before highPosition, compares its granule with the
     * target, narrows the window, and returns either a byte position to try next or a finished
     * granule encoded as -(g + 2).
     */
    public long findSeekPosition(long targetGranule, ExtractorInput input) throws IOException, InterruptedException {
        long searchPosition;
        // The window collapsed on an earlier call, so lowGranule is reported as the result.
        if (this.lowPosition == this.highPosition) {
            return -(this.lowGranule + 2);
        }
        long originalPosition = input.getPosition();
        // No page before highPosition: fall back to lowPosition if the input is somewhere else; if
        // it already sits there, the window holds no page at all.
        if (!skipToOggPage(input, this.highPosition)) {
            if (this.lowPosition != originalPosition) {
                return this.lowPosition;
            }
            throw new IOException("No ogg page can be found.");
        }
        this.pageHeader.populate(input, false);
        // The header was only peeked, so the input still sits at the page start for the position
        // arithmetic below.
        input.resetPeekPosition();
        long granuleDistance = targetGranule - this.pageHeader.granulePosition;
        int pageSize = this.pageHeader.headerSize + this.pageHeader.bodySize;
        // When the target lies up to 72000 granules at or after this page, the page is accepted,
        // consumed and its granule reported.
        if (granuleDistance >= 0 && granuleDistance <= 72000) {
            input.skipFully(pageSize);
            return -(this.pageHeader.granulePosition + 2);
        } else if (granuleDistance < 0) {
            // The page lies past the target, so the top of the window moves down to it.
            this.highPosition = originalPosition;
            this.highGranule = this.pageHeader.granulePosition;
        } else {
            // The page lies before the target, so the bottom of the window moves to just after it.
            this.lowPosition = input.getPosition() + pageSize;
            this.lowGranule = this.pageHeader.granulePosition;
            // If fewer than 100000 bytes of window remain, stop here and report this page's
            // granule instead of seeking again.
            if (this.highPosition - this.lowPosition + pageSize < 100000) {
                input.skipFully(pageSize);
                return -(this.lowGranule + 2);
            }
        }
        // Narrow window: collapse it and return lowPosition, so the next call ends at the low ==
        // high check.
        if (this.highPosition - this.lowPosition < 100000) {
            this.highPosition = this.lowPosition;
            return this.lowPosition;
        }
        // Otherwise interpolate: back off one page, or two when the page is at or past the target,
        // then add granuleDistance scaled by bytes per granule within the window. Example: a page
        // at 200,000 of size 5,000, low 205,000, high 1,000,000, lowGranule 100,000, highGranule
        // 480,000 and distance 96,000 give 195,000 + 200,842 = 395,842, then clamped to
        // lowPosition through highPosition - 1.
        long pageSizeOffset = pageSize * (granuleDistance <= 0 ? 2 : 1);
        searchPosition = (input.getPosition() - pageSizeOffset) + ((granuleDistance * (this.highPosition - this.lowPosition)) / (this.highGranule - this.lowGranule));
        long searchPosition2 = Math.max(searchPosition, this.lowPosition);
        return Math.min(searchPosition2, this.highPosition - 1);
    }

    /**
     * Moves to the next page, then reads and skips pages until one has the 4 bit set in its type
     * or endPosition is reached; returns the granule of the last page read.
     */
    long readLastGranule(ExtractorInput input) throws IOException, InterruptedException {
        ensureOggPage(input);
        this.pageHeader.reset();
        while ((this.pageHeader.type & 4) != 4 && input.getPosition() < this.endPosition) {
            this.pageHeader.populate(input, false);
            input.skipFully(this.pageHeader.headerSize + this.pageHeader.bodySize);
        }
        return this.pageHeader.granulePosition;
    }

    /**
     * Opens the search window to the whole stream; startSeek calls it so each seek starts from
     * full bounds.
     */
    public void reset() {
        this.lowPosition = this.startPosition;
        this.highPosition = this.endPosition;
        this.lowGranule = 0;
        this.highGranule = this.totalGranules;
    }

    /**
     * Same search as skipToOggPage up to endPosition, except that finding no page throws
     * EOFException.
     */
    void ensureOggPage(ExtractorInput input) throws IOException, InterruptedException {
        if (!skipToOggPage(input, this.endPosition)) {
            throw new EOFException();
        }
    }

    boolean skipToOggPage(ExtractorInput input, long end) throws IOException, InterruptedException {
        // Searches 3 bytes past end, so a four-byte pattern starting just before end still fits,
        // but never beyond endPosition.
        long end2 = Math.min(end + 3, this.endPosition);
        byte[] buffer = new byte[2048];
        int peekLength = buffer.length;
        while (true) {
            int peekLength2 = peekLength;
            if (input.getPosition() + peekLength2 > end2) {
                int peekLength3 = (int) (end2 - input.getPosition());
                peekLength2 = peekLength3;
                // Fewer than 4 bytes left cannot hold the pattern.
                if (peekLength3 < 4) {
                    return false;
                }
            }
            input.peekFully(buffer, 0, peekLength2, false);
            int i = 0;
            int limit = peekLength2 - 3;
            while (true) {
                if (i >= limit) {
                    break;
                } else if (buffer[i] == 79 && buffer[i + 1] == 103 && buffer[i + 2] == 103 && buffer[i + 3] == 83) {
                    input.skipFully(i);
                    return true;
                } else {
                    i++;
                }
            }
            // Keeps the last 3 bytes for the next window so a pattern split across two windows is
            // still found.
            input.skipFully(peekLength2 - 3);
            peekLength = 2048;
        }
    }

    /**
     * Skips whole pages while their granule is below startSearchGranule, holding the granule of
     * the last page skipped in endPosition; if the first page already reaches the target, the
     * value passed in is returned. The final header is only peeked, so resetPeekPosition leaves
     * the input at that page's start.
     */
    long seekPageBefore(ExtractorInput input, long startSearchGranule, long endPosition) throws IOException, InterruptedException {
        this.pageHeader.populate(input, false);
        while (true) {
            OggPageHeader header = this.pageHeader;
            if (header.granulePosition >= startSearchGranule) {
                break;
            }
            input.skipFully(header.headerSize + header.bodySize);
            endPosition = this.pageHeader.granulePosition;
            this.pageHeader.populate(input, false);
        }
        input.resetPeekPosition();
        return endPosition;
    }
}
