/*
 * Checks the HTML reporting helpers. BarChartFormatter must write a chart image next to the report
 * and return HTML that points to it. FormatterTools.equalize must rescale several series to one
 * common unit.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.ByteFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.io.File;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BarChartFormatterTest {

    @Test
    void chartIsWrittenAsImageBesideTheReport(@TempDir File directory) throws Exception {
        Chart chart = new Chart("Top uploads", "File", "Count");
        chart.addValue("a.txt", 3L);
        chart.addValue("b.txt", 7L);
        // format writes the image into the given directory under the base name plus the extension
        // of the image type. The returned HTML refers to it by that relative name, which is why
        // the test looks for top1.png in the same directory.
        String html = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG).format(chart, directory, "top1");
        File image = new File(directory, "top1.png");
        assertTrue(html.contains("src=\"top1.png\""));
        assertNotNull(ImageIO.read(image));
    }

    @Test
    void seriesAreScaledToTheUnitOfTheGreatestValue() {
        double[] uploads = {2048, 1024};
        double[] downloads = {512};
        // equalize picks the unit of the largest value across both arrays and rescales every
        // element in place. The maximum is 2048 bytes, so the unit is KB and the values become 2,
        // 1 and 0.5.
        ByteFormat.Measurement unit = FormatterTools.equalize(uploads, downloads);
        assertEquals("KB", unit.unit);
        assertArrayEquals(new double[]{2, 1}, uploads, 1e-9);
        assertArrayEquals(new double[]{0.5}, downloads, 1e-9);
    }
}
