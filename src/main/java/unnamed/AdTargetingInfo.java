/*
 * Holds ad targeting data set once in the constructor: birthday, gender, keywords, a
 * child-directed flag and a location.
 */
package unnamed;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Deprecated
public class AdTargetingInfo {

    private final Date birthday;
    private final AdRequestTypes.Gender gender;
    private final Set<String> keywords;
    private final boolean childDirected;
    private final Location location;

    public AdTargetingInfo(Date birthday, AdRequestTypes.Gender gender, Set<String> keywords, boolean childDirected, Location location) {
        this.birthday = birthday;
        this.gender = gender;
        // Keeps the caller's set object itself, so later changes the caller makes to that set show
        // through here.
        this.keywords = keywords;
        this.childDirected = childDirected;
        this.location = location;
    }

}
