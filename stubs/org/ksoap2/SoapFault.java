// Stand-in for ksoap2's org.ksoap2.SoapFault (ksoap2 is not served): a SOAP fault as an IOException.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultstring;

    public SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
