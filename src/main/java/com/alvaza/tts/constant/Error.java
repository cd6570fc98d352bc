package com.alvaza.tts.constant;

/**
 * Why a speech synthesis failed: no network, the request was refused or failed, an earlier
 * request is still running, or the output file could not be made.
 */
public enum Error {
    net, send, waiting, createFile
}
