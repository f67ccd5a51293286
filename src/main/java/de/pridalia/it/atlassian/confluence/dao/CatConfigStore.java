/*
 * Reads and writes CatConfig rows through ActiveObjects, keyed by user name. Creation and each of
 * the three single-flag updates run inside their own transaction callback. Reading the global
 * settings stores an all-false row the first time none is found, so later updates on that key have
 * a row to change.
 */
package de.pridalia.it.atlassian.confluence.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;

import de.pridalia.it.atlassian.confluence.entities.CatConfig;
import de.pridalia.it.atlassian.confluence.util.CATSP;

import net.java.ao.DBParam;

public class CatConfigStore {
	
	/**
	 * Precondition: no row may exist yet for the bean's user name, because that name becomes the
	 * primary key of the inserted row.
	 */
	public static CatConfig createCatConfig(final ActiveObjects ao, final CatConfigBean catConfigBean)
    {
        return ao.executeInTransaction(new TransactionCallback<CatConfig>()
        {
            public CatConfig doInTransaction()
            {
                // The key is given to create so the row is inserted with its primary key set; the
                // three flags are then set and written by save.
                final CatConfig config = ao.create(CatConfig.class, new DBParam("USERNAME", catConfigBean.getUsername()));
                config.setExPerSpaces(catConfigBean.isExcludePersonalSpaces());
                config.setAddCatForPerSpaces(catConfigBean.isAddCategoryForPersonalSpaces());
                config.setHideUnclasSpaces(catConfigBean.isHideUnclassifiedSpaces());
                config.save();
                return config;
            }
        });
    }
	
	/**
	 * Only the first matching row is used. With no row, an all-false default is stored and an
	 * equal bean is returned, so callers always get a non-null bean.
	 */
	public static CatConfigBean getGlobalCatConfig(final ActiveObjects ao){
		CatConfig[] catConfigEntities = ao.find(CatConfig.class, "USERNAME = ? ", CATSP.GLOBAL_CONFIG_KEY);
		if(catConfigEntities.length > 0){
			return new CatConfigBean(CATSP.GLOBAL_CONFIG_KEY, 
					catConfigEntities[0].getExPerSpaces(),
					catConfigEntities[0].getAddCatForPerSpaces(), 
					catConfigEntities[0].getHideUnclasSpaces());
		}else{
			// Storing the default lets the update methods below find a row for this key.
			createCatConfig(ao, new CatConfigBean(CATSP.GLOBAL_CONFIG_KEY, 
					false,
					false, 
					false));
			return new CatConfigBean(CATSP.GLOBAL_CONFIG_KEY, 
					false,
					false, 
					false);
		}
	}
	
	/**
	 * Precondition: a row for username must already exist. With none, catConfig[0] throws
	 * ArrayIndexOutOfBoundsException inside the transaction and nothing is saved.
	 */
	public static void updateExcludePersonalSpaces(final ActiveObjects ao, final String username, final boolean value){
		ao.executeInTransaction(new TransactionCallback<Void>()
        {
            public Void doInTransaction()
            {
                CatConfig[] catConfig = ao.find(CatConfig.class, "USERNAME = ? ", username);
                catConfig[0].setExPerSpaces(value);
                catConfig[0].save();
                return null;
            }
        });
	}
	
	/**
	 * Works the same way as updateExcludePersonalSpaces but changes the personal-space category
	 * flag, and it needs an existing row in the same way.
	 */
	public static void updateAddCatForPerSpaces(final ActiveObjects ao, final String username, final boolean value){
		ao.executeInTransaction(new TransactionCallback<Void>()
        {
            public Void doInTransaction()
            {
                CatConfig[] catConfig = ao.find(CatConfig.class, "USERNAME = ? ", username);
                catConfig[0].setAddCatForPerSpaces(value);
                catConfig[0].save();
                return null;
            }
        });
	}
	
	/**
	 * Works the same way for the unclassified-space flag; an empty find result makes the index
	 * throw here as well.
	 */
	public static void updateHideUnclasSpaces(final ActiveObjects ao, final String username, final boolean value){
		ao.executeInTransaction(new TransactionCallback<Void>()
        {
            public Void doInTransaction()
            {
                CatConfig[] catConfig = ao.find(CatConfig.class, "USERNAME = ? ", username);
                catConfig[0].setHideUnclasSpaces(value);
                catConfig[0].save();
                return null;
            }
        });
	}
	

}
