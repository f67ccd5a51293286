/*
 * Wraps a field-to-message map as the root element of a REST error reply; the map is kept as
 * given, not copied.
 */
package de.pridalia.it.atlassian.confluence.rest;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ErrorCollection {

    @XmlElement(name = "errors")
    private Map<String, String> errors;

    public ErrorCollection(Map<String, String> errors) {
        this.errors = errors;
    }
}
