/*
 * Seeds the global settings row when the plugin is installed. The listener registers with the
 * event publisher on construction and unregisters in destroy. On PluginInstallEvent it copies the
 * flags of a GeneralConfig found in Bandana storage, falling back to reflection when the cast
 * fails. When nothing is stored, it saves all-false defaults.
 */
package de.pridalia.it.atlassian.confluence.listener;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import de.pridalia.it.atlassian.confluence.dao.CatConfigBean;
import de.pridalia.it.atlassian.confluence.dao.CatConfigStore;
import de.pridalia.it.atlassian.confluence.launch.model.GeneralConfig;
import de.pridalia.it.atlassian.confluence.util.CATSP;

import java.lang.reflect.Field;

import org.springframework.beans.factory.DisposableBean;

public class CatListener implements DisposableBean {

	private final EventPublisher eventPublisher;
	private final ActiveObjects ao;
    private final BandanaManager bandanaManager;
	

	public CatListener(EventPublisher eventPublisher, ActiveObjects ao, BandanaManager bandanaManager) {
		this.eventPublisher = eventPublisher;
		// Because registration happens in the constructor, events can reach this listener as soon
		// as it is built; the publisher keeps the reference until destroy runs.
		eventPublisher.register(this);
		this.ao = ao;
		this.bandanaManager = bandanaManager;
	}

	@EventListener
	public void onPluginInstallEvent(PluginInstallEvent event) {
		// A non-null value under this context and key means settings were saved earlier and should
		// be carried over.
		if(bandanaManager.getValue(new ConfluenceBandanaContext(
				"pridalia.categorise.spaces"), "GeneralConfig") != null){
			
			
			try{
				// This cast throws ClassCastException when the stored object's class is not the
				// GeneralConfig visible here, for example when it was loaded by another class
				// loader.
				GeneralConfig generalConfig = (GeneralConfig) bandanaManager
						.getValue(
								new ConfluenceBandanaContext("pridalia.categorise.spaces"),
								"GeneralConfig");
				CatConfigStore.createCatConfig(
						ao,
						new CatConfigBean(
								CATSP.GLOBAL_CONFIG_KEY,
								generalConfig.isExcludePersonalSpaces(),
								generalConfig.isAddCategoryForPersonalSpaces(),
								generalConfig.isHideUnclassifiedSpaces()));
			}catch(ClassCastException e){
				// stored object comes from another class loader; read its fields reflectively
				Object oldObject = bandanaManager.getValue(
						new ConfluenceBandanaContext(
								"pridalia.categorise.spaces"), "GeneralConfig");
				// The fields are read by name from the object's own class. The boolean fields come
				// back boxed, and the casts unbox them.
				Class oldClass = oldObject.getClass();
				// If any reflective step fails, including a missing field, no row is created;
				// getGlobalCatConfig later stores an all-false row instead.
				try {
					boolean excludePersonalSpaces = (Boolean) getFieldValue(
							oldObject, oldClass, "excludePersonalSpaces");
					boolean addCategoryForPersonalSpaces = (Boolean) getFieldValue(
							oldObject, oldClass, "addCategoryForPersonalSpaces");
					boolean hideUnclassifiedSpaces = (Boolean) getFieldValue(
							oldObject, oldClass, "hideUnclassifiedSpaces");

					CatConfigStore.createCatConfig(ao, new CatConfigBean(
							CATSP.GLOBAL_CONFIG_KEY, excludePersonalSpaces,
							addCategoryForPersonalSpaces,
							hideUnclassifiedSpaces));
				} catch (Exception e1) {
				}
			}
		}else{
			// With no earlier settings, the global row starts with every flag false.
			CatConfigStore.createCatConfig(ao, new CatConfigBean(CATSP.GLOBAL_CONFIG_KEY, 
					false,
					false, 
					false));
		}
			
	}

	/**
	 * getDeclaredField sees only fields declared on oldClass itself, not inherited ones;
	 * setAccessible allows private fields to be read.
	 */
	private Object getFieldValue(Object oldObject, Class oldClass, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		Field field = oldClass.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(oldObject);
	}

	/**
	 * Spring calls this when it disposes of the bean. It stops further events from reaching a
	 * listener that is no longer in use.
	 */
	public void destroy() throws Exception {
		eventPublisher.unregister(this);
	}

}
