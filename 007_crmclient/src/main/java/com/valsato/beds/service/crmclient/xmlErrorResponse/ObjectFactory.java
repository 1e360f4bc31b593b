/*
 * JAXB registry through which a context bound to this package creates ErrorResponse instances
 * while unmarshalling.
 */
package com.valsato.beds.service.crmclient.xmlErrorResponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{

    public ObjectFactory()
    {

    }

    public ErrorResponse createErrorResponse()
    {
        return new ErrorResponse();
    }
}
