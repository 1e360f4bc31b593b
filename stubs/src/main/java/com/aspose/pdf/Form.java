// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the document's form settings.
package com.aspose.pdf;

public class Form {

    int type;
    boolean removePermission;

    public void setType(int type) {
        this.type = type;
    }

    public void setRemovePermission(boolean removePermission) {
        this.removePermission = removePermission;
    }
}
