// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the handlers called before each generated page.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class BeforePageGenerateEvent {

    private final List<Page.BeforePageGenerate> handlers = new ArrayList<>();

    public void add(Page.BeforePageGenerate handler) {
        handlers.add(handler);
    }

    void fire(Page page) {
        handlers.forEach(handler -> handler.invoke(page));
    }
}
