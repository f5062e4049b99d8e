package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompositeSettingsStepTest {

    /** A step that answers at once, as a step without background work does. */
    static class Step implements SettingsStep {
        final String name;
        final List<String> log;
        SettingsCallback callback;

        Step(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        public void start(SettingsCallback callback) {
            this.callback = callback;
            log.add(name + ".start");
            callback.onStepAccepted(this);
        }

        public void apply() {
            log.add(name + ".apply");
            callback.onStepApplied(this);
        }

        public void revert() {
            log.add(name + ".revert");
            callback.onStepReverted(this);
        }

        public void cancel() {
            log.add(name + ".cancel");
            callback.onStepCancelled(this);
        }
    }

    static class Parent implements SettingsCallback {
        final List<String> log;

        Parent(List<String> log) {
            this.log = log;
        }

        public void onStepAccepted(SettingsStep step) { log.add("accepted"); }
        public void onStepStarted(SettingsStep step) { log.add("started"); }
        public void onStepApplied(SettingsStep step) { log.add("applied"); }
        public void onStepCompleted(SettingsStep step) { log.add("completed"); }
        public void onStepReverted(SettingsStep step) { log.add("reverted"); }
        public void onStepSkipped(SettingsStep step) { log.add("skipped"); }
        public void onStepCancelled(SettingsStep step) { log.add("cancelled"); }
    }

    @Test
    void runsEveryPhaseThroughAllStepsInOrderAndReportsOnceAtTheEnd() {
        List<String> log = new ArrayList<String>();
        CompositeSettingsStep composite = new CompositeSettingsStep(new Step("a", log), new Step("b", log));

        composite.start(new Parent(log));
        composite.apply();
        composite.revert();
        composite.cancel();

        assertEquals(List.of("a.start", "b.start", "accepted",
                "a.apply", "b.apply", "applied",
                "a.revert", "b.revert", "reverted",
                "a.cancel", "b.cancel", "cancelled"), log);
    }

    @Test
    void aStepThatRejectsItsInputStopsTheApplyPhase() {
        List<String> log = new ArrayList<String>();
        Step rejecting = new Step("a", log) {
            @Override
            public void apply() {
                log.add("a.apply");
                callback.onStepSkipped(this);
            }
        };
        CompositeSettingsStep composite = new CompositeSettingsStep(rejecting, new Step("b", log));

        composite.start(new Parent(log));
        log.clear();
        composite.apply();

        assertEquals(List.of("a.apply", "skipped"), log);
    }
}
