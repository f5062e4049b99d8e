package com.elrorio.inet;

/**
 * States of a {@link RoundTripEstimator}: collecting its first samples, then working on them.
 */
enum EstimatorState {

    /**
     * Each constant forwards the sample to a different static RoundTripEstimator method, so
     * changing the state changes the handling.
     */
    INITIAL {
        void update(RoundTripEstimator estimator, long timestamp) {
            RoundTripEstimator.addSampleTo(estimator, timestamp);
        }
    },

    WORK {
        void update(RoundTripEstimator estimator, long timestamp) {
            RoundTripEstimator.processSampleFor(estimator, timestamp);
        }
    };

    abstract void update(RoundTripEstimator estimator, long timestamp);
}
