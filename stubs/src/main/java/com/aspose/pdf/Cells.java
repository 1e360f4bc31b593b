// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the cells of a row.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class Cells {

    final List<Cell> list = new ArrayList<>();

    public Cell add() {
        Cell cell = new Cell();
        list.add(cell);
        return cell;
    }

    public void add(Cell cell) {
        list.add(cell);
    }

    public Cell get_Item(int index) {
        return list.get(index);
    }
}
