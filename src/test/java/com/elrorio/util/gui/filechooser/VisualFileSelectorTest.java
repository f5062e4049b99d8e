/*
 * Checks that the file selector passes the view's result to its listener: a chosen file arrives as
 * completion and a cancel as cancellation. Also checks that the extension filter matches file name
 * endings regardless of case.
 */
package com.elrorio.util.gui.filechooser;

import com.elrorio.util.gui.filechooser.swing.ExtensionFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VisualFileSelectorTest {

    @Test
    void passesTheViewsOutcomeToTheListener() {
        final File file = new File("logo.png");
        // A one-element array, so the anonymous view can read a flag that the test changes between
        // calls.
        final boolean[] select = {true};
        FileSelectionView view = new FileSelectionView() {
            // Answers at once from inside show, as a user picking or cancelling would.
            public void show(Listener listener) {
                if (select[0]) {
                    listener.onSelect(this, file);
                } else {
                    listener.onCancel(this);
                }
            }

            public void hide() {
            }
        };
        final List<String> log = new ArrayList<String>();
        FileSelector.Listener listener = new FileSelector.Listener() {
            public void onCompleted(FileSelector selector, File selected) {
                log.add(selected.getName());
            }

            public void onCancelled(FileSelector selector) {
                log.add("cancelled");
            }
        };
        VisualFileSelector selector = new VisualFileSelector(view);
        selector.selectFile(listener);
        select[0] = false;
        selector.selectFile(listener);
        assertEquals("[logo.png, cancelled]", log.toString());
    }

    @Test
    void extensionFilterMatchesExtensionsWhateverTheirCase() {
        ExtensionFilter filter = new ExtensionFilter("Images", new String[]{"png", "GIF"});
        assertTrue(filter.accept(new File("a.PNG")));
        assertTrue(filter.accept(new File("b.gif")));
        // Only the last extension counts, so c.png.txt is rejected.
        assertFalse(filter.accept(new File("c.png.txt")));
        // A name that equals an extension but has no dot before it is rejected.
        assertFalse(filter.accept(new File("png")));
    }
}
