// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the rows of a table.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class Rows {

    final List<Row> list = new ArrayList<>();

    public Row add() {
        Row row = new Row();
        list.add(row);
        return row;
    }

    public Row get_Item(int index) {
        return list.get(index);
    }

    public int getCount() {
        return list.size();
    }
}
