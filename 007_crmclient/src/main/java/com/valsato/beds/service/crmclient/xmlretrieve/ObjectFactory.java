/*
 * JAXB registry through which a context bound to this package creates Pctoolmessage root objects.
 */
package com.valsato.beds.service.crmclient.xmlretrieve;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{

    public ObjectFactory()
    {
    }

    public Pctoolmessage createPctoolmessage()
    {
        return new Pctoolmessage();
    }

}
