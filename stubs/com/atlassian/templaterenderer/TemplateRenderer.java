/* Stand-in for Confluence's API: renders Velocity templates from the classpath. */
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class TemplateRenderer {
    private final VelocityEngine engine = new VelocityEngine();

    public TemplateRenderer() {
        engine.setProperty("resource.loader", "class");
        engine.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        engine.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
        engine.init();
    }

    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException {
        // Only the caller's map reaches the template here; Atlassian's renderer also adds its own
        // default context entries.
        engine.mergeTemplate(templateName, "UTF-8", new VelocityContext(context), writer);
        writer.flush();
    }
}
