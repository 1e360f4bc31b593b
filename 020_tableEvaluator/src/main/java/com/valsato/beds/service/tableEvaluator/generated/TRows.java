/*
 * JAXB binding for the root list of rows; getRow creates the backing list on first access, so it
 * never returns null and changes made to the returned list are kept.
 */
package com.valsato.beds.service.tableEvaluator.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tRows", propOrder = {
        "row"
})
public class TRows {

    protected List<TRow> row;

    public List<TRow> getRow() {
        if (row == null) {
            row = new ArrayList<>();
        }
        return row;
    }

}
