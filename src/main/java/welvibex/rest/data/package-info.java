/**
 * The applet's configuration as its REST service writes it in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package welvibex.rest.data;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
