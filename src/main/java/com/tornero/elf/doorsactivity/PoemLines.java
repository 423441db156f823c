/*
 * Holds a poem as a list of lines, each line a list of Word objects, added with add and emptied
 * with clear.
 */
package com.tornero.elf.doorsactivity;

import java.util.ArrayList;
import java.util.List;

public class PoemLines
{
    public List<List<Word>> words;

    public PoemLines()
    {
        words = new ArrayList<List<Word>>();
    }

    public void add(List<Word> lineOfWords)
    {
        words.add(lineOfWords);
    }

    public void clear()
    {
        words.clear();
    }
}
