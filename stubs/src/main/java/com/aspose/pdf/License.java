// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the engine's licence. The stand-in has no licence and accepts none: setLicense always refuses.
package com.aspose.pdf;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream licenseStream) {
        throw new IllegalStateException("No licence can be set for the stand-in PDF engine");
    }
}
