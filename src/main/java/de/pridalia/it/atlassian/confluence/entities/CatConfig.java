/*
 * ActiveObjects entity for one settings row, keyed by a user-name string instead of a numeric id,
 * with three boolean flag columns that are loaded along with the row.
 */
package de.pridalia.it.atlassian.confluence.entities;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

@Preload
public interface CatConfig extends RawEntity<Long>{
	
    @NotNull
    @PrimaryKey("USERNAME")
    String getUsername();
    void setUsername(String id);

    boolean getExPerSpaces();
    void setExPerSpaces(boolean value);
    
    boolean getAddCatForPerSpaces();
    void setAddCatForPerSpaces(boolean value);
    
    boolean getHideUnclasSpaces();
    void setHideUnclasSpaces(boolean value);
	
}
