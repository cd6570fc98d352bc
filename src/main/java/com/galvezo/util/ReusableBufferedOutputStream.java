/*
 * Buffers writes to an output stream and lets the same buffer be pointed at a new stream, but only
 * after close(), which flushes the buffer and closes the current stream.
 */
package com.galvezo.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link BufferedOutputStream} that supports being reused with different underlying output
 * streams.
 */
public final class ReusableBufferedOutputStream extends BufferedOutputStream {

  private boolean closed;

  public ReusableBufferedOutputStream(OutputStream out) {
    super(out);
  }

  public ReusableBufferedOutputStream(OutputStream out, int size) {
    super(out, size);
  }

  /** Resets the output stream. */
  public void reset(OutputStream outputStream) {
    // reset is only allowed after close(); zeroing count makes the new stream start with an empty
    // buffer.
    Assertions.checkState(closed);
    this.out = outputStream;
    count = 0;
    closed = false;
  }

  @Override
  public void close() throws IOException {
    closed = true;

    Throwable error = null;
    try {
      flush();
    } catch (Throwable e) {
      error = e;
    }

    // The stream is closed even if flush failed; only the first error is kept and passed on.
    try {
      out.close();
    } catch (Throwable e) {
      if (error == null) {
        error = e;
      }
    }

    if (error != null) {
      Util.sneakThrow(error);
    }
  }
}
