/*
 * ActiveObjects entity for one category row. It has an auto-incremented ID primary key, an integer
 * position, and string columns for name, color, label, type and link.
 */
package de.pridalia.it.atlassian.confluence.entities;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

@Preload
public interface Category extends RawEntity<Long>{

	@AutoIncrement
    @NotNull
    @PrimaryKey("ID")
    long getId();
	
	/**
	 * Position is a plain int column; nothing here keeps positions unique or in order.
	 */
	public void setPos(int pos);

	public int getPos();
	
	public String getName();
	
	public void setName(String name);
	
	public String getColor();

	public void setColor(String color);
	
	public String getLabel();
	
	public void setLabel(String label);
	
	public String getType();

	public void setType(String type);
	
	public String getLink();
	
	public void setLink(String link);
	
}
