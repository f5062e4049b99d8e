/*
 * Holds a chart's data as two parallel lists, categories and their value arrays, which addValues
 * fills in insertion order, next to a fixed title, axis labels and series names. The same index
 * therefore reads a category through getCategory and its values through getValues.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled chart: for each category, one value per series.
 */
public class Chart {

    private final String title;
    private final String categoryLabel;
    private final String valueLabel;
    private final String[] seriesNames;
    private final List<Object> categories = new ArrayList<Object>();
    private final List<Number[]> values = new ArrayList<Number[]>();

    public Chart(String title, String categoryLabel, String valueLabel, String[] seriesNames) {
        this.title = title;
        this.categoryLabel = categoryLabel;
        this.valueLabel = valueLabel;
        this.seriesNames = seriesNames;
    }

    public Chart(String title, String categoryLabel, String valueLabel) {
        // A single-series chart uses the value label as its only series name, so the legend shows
        // that label.
        this(title, categoryLabel, valueLabel, new String[]{valueLabel});
    }

    /**
     * Each call appends to both lists at once, which keeps their indexes aligned; the array is
     * stored by reference and its length is not checked against the series names.
     */
    public void addValues(Object category, Number[] seriesValues) {
        categories.add(category);
        values.add(seriesValues);
    }

    public void addValue(Object category, Number value) {
        addValues(category, new Number[]{value});
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public String getValueLabel() {
        return valueLabel;
    }

    public String[] getSeriesNames() {
        return seriesNames;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    public Object getCategory(int index) {
        return categories.get(index);
    }

    public Number[] getValues(int index) {
        return values.get(index);
    }
}
