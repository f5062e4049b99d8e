package com.elrorio.inet;

/**
 * States of a {@link RateController}: growing the rate at the start, then keeping it near the capacity.
 */
enum RateState {

    /**
     * While starting, each update grows the rate additively.
     */
    START {
        void update(RateController controller) {
            controller.adjustRateAdditive();
        }
    },

    /**
     * Once near capacity, each update adjusts the rate proportionally.
     */
    NORMAL {
        void update(RateController controller) {
            controller.adjustRateProportional();
        }
    };

    /**
     * Each state says how one update step changes the controller's rate.
     */
    abstract void update(RateController controller);
}
