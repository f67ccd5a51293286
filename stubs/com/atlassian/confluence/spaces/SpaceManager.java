/* Stand-in for Confluence's API: the spaces come from a data file, one a line:
   KEY|Name|global or personal|team labels, comma separated; '#' starts a comment. */
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.labels.Label;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SpaceManager {
    private final List<Space> spaces = new ArrayList<>();

    public SpaceManager(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] fields = (line + "|").split("\\|", -1);
            List<Label> teamLabels = new ArrayList<>();
            for (String label : fields[3].split(",")) {
                if (!label.trim().isEmpty()) {
                    teamLabels.add(new Label(label.trim()));
                }
            }
            spaces.add(new Space(fields[0].trim(), fields[1].trim(), SpaceType.valueOf(fields[2].trim().toUpperCase()), teamLabels));
        }
    }

    public List<Space> getAllSpaces(SpacesQuery query) {
        List<Space> found = new ArrayList<>();
        for (Space space : spaces) {
            if (query.spaceType == null || query.spaceType == space.type) {
                found.add(space);
            }
        }
        return found;
    }
}
