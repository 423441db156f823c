/*
 * Holds the ordered paragraphs of one story div as StoryXmlParser fills it; the pageId argument is
 * not stored.
 */
package com.tornero.elf.narrator;

import java.util.ArrayList;
import java.util.List;

public class Page {

    List<Paragraph> paragraphs;

    public Page(String pageId) {
        paragraphs = new ArrayList<>();
    }

    public void add(Paragraph paragraph) {
        paragraphs.add(paragraph);
    }

    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }
}
