package com.tornero.elf.narrator;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of one paragraph of a story page, in order.
 */
public class Paragraph {

    private final List<String> lines = new ArrayList<>();

    public void addLine(String line) {
        lines.add(line);
    }

    /**
     * This is the live list, not a copy; changes to it show in the paragraph.
     */
    public List<String> getLines() {
        return lines;
    }
}
