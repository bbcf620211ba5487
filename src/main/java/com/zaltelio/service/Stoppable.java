/*
 * One method: stop is called once the report has finished, whether it succeeded or failed.
 */
package com.zaltelio.service;

/** What a report stops once its answer, or its failure, is in. */
interface Stoppable {
    void stop();
}
