/*
 * JSON body for the move endpoint: either a relative position or the self link of the category to
 * place it after.
 */
package de.pridalia.it.atlassian.confluence.rest;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "version")
public class CategoryMoveBean
{
    @XmlElement
    public URI after;

    @XmlElement
    public Position position;

    public static enum Position {
        Earlier,
        Later,
        First,
        Last
    }
}
