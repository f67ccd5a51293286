/* Stand-in for Confluence's API: Bandana settings, kept in memory. */
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager {
    private final Map<List<Object>, Object> values = new ConcurrentHashMap<>();

    public Object getValue(ConfluenceBandanaContext context, String key) {
        return values.get(Arrays.asList(context, key));
    }

    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        values.put(Arrays.asList(context, key), value);
    }
}
