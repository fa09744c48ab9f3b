/*
 * Holds a service's id, icon id, name and prefix as a Serializable bean. The ints start at 0 and
 * the strings start empty, so the getters return non-null values unless a setter passes null.
 */
package queq.hospital.room.datamodel;

import java.io.Serializable;

public class ServiceData implements Serializable {

    private int service_id = 0;

    private int icon_id = 0;

    private String service_name = "";

    private String prefix = "";

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public int getIcon_id() {
        return icon_id;
    }

    public void setIcon_id(int icon_id) {
        this.icon_id = icon_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
