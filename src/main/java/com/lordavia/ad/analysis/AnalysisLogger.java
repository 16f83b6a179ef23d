/*
 * Receives each event key built by AnalysisKeys, which may be null.
 */
package com.lordavia.ad.analysis;

public interface AnalysisLogger {
    void log(String eventKey);
}
