/*
 * Carries one category between the REST resources and their JSON or XML clients, with a JAXB
 * element name given on each field. The full constructor and the setters let code fill the bean,
 * while the binding uses the empty constructor.
 */
package de.pridalia.it.atlassian.confluence.rest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "category")
public class CategoryBean implements Serializable {

    @XmlElement(name = "id")
    private Long id;

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "color")
    private String color;

    @XmlElement(name = "label")
    private String label;

    @XmlElement(name = "type")
    private String type;

    @XmlElement(name = "link")
    private String link;

    /**
     * JAXB needs this no-argument constructor to create the bean before it sets the values from a
     * request body.
     */
    public CategoryBean() {
    }

    /**
     * Sets all six fields at once, in the order id, name, color, label, type, link; no value is
     * checked, so nulls pass straight through.
     */
    public CategoryBean(Long id, String name, String color, String label, String type, String link) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.label = label;
        this.type = type;
        this.link = link;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
