/*
 * Mutable holder pairing a group name with a list of AlarmItem entries; the list reference is
 * stored and returned as given, so the caller and this object share the same list.
 */
package wxga.lanroren.cn.model;

import java.util.List;

public class AlarmGroup {
    private String groupName;
    private List<AlarmItem> notifis;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<AlarmItem> getNotifis() {
        return notifis;
    }

    public void setNotifis(List<AlarmItem> notifis) {
        this.notifis = notifis;
    }
}
